package com.telnovik.midlet;

/** <P>Title: Fixed Point Math Library</P>
  <P>Description: Fixed point math library with transcendental functions. Values can be positive or negative. The library performs rounding operations.</P>
*/

public class FixedMath{

  //"Constants" for default precision
  private static int fracBits = 24;

  private static int decimalDigits = 8;
  /**
   * one is the fixed point 1.0; at 24 fraction bits it is 16777216.
   */
  private static long one = 1L << fracBits;
  private static long fracMask = ((1L) << fracBits)-1;
  private static long decimalScale = 100000000;
  /**
   * Number of bits the constants held at 24 fraction bits are shifted right to match the current
   * precision; 0 at the default.
   */
  private static long shiftDelta = 0L;

  /**
   * pi, the ePowers entries and the series constants below are held at 24 fraction bits and
   * shifted right by shiftDelta when used.
   */
  private static long piFull = 52707178L;
  private static long[] ePowers = new long[]{one,45605201L,123967790L,336979391L,916004956L};//e^0 .. e^4

  /********************************************************************
  Fixed point representations for PI, e, the largest representable num
  and the smallest
  **********************************************************************/
  /** Pi in fixed point notation. */
  public static long pi = piFull;
  /** E in fixed point notation. */
  public static long e = ePowers[1];
  /** The maximum value which can be represented in fixed point format. */
  public static long maxValue = Long.MAX_VALUE;
  /** The minimum value which can be represented in fixed point format. */
  public static long minValue = -Long.MAX_VALUE;
  /**
   * Static fields initialize in textual order, so this must stay below pi and one or it would
   * divide zero values.
   */
  public static long radiansPerDegree = divide(pi, fromInt(180));//degrees to rads

  /**Changes the number of fractional bits (0 to 24) and updates fracBits, one,
    shiftDelta, fracMask, decimalScale, decimalDigits, pi, radiansPerDegree and e
    accordingly. A value outside that range leaves the precision unchanged.
    @return This function return the new decimalDigits value.*/
  public static int setPrecision(int precision){
    // Out-of-range values change nothing and just return the current decimalDigits.
    if(precision <= 24 && precision >= 0){
      fracBits = precision;
      one = 1L << fracBits;
      shiftDelta = 24 - fracBits;
      decimalDigits = 0;
      decimalScale = 1L;
      fracMask = one-1;
      pi = (piFull >> shiftDelta);
      radiansPerDegree = divide(pi, fromInt(180));//degrees to rads
      e = ePowers[1] >> shiftDelta;

      // decimalDigits counts the decimal digits of one: at 24 bits one=16777216 gives 8 digits and
      // decimalScale 10^8; at 0 bits one=1 gives 1 digit and scale 10.
      long var = one;
      while(var!=0){
        var/=10;
        decimalDigits++;
        decimalScale *= 10;
      }
    }
    return decimalDigits;
  }

  /**Get the number of bits currently used for the fraction part of the
    fixed point representation.
    @return Current precision.*/
  public static int getFracBits(){
    return fracBits;
  }

  /*
  This is a simple helper function to round a fixed point number to an nearest
  integer and returns it as a POSITIVE or NEGATIVE long.
  */
  public static long roundToInt(long a){
    // A fast method of rounding is to add 0.5 before
    // doing the conversion to int.
    if(a < 0)
      return -(roundAtDigits(-a,0) >> fracBits);
    // roundAtDigits(a,0) adds 0.5; negatives are rounded on their magnitude so halves go away from
    // zero, e.g. -2.5 becomes -3.
    return (roundAtDigits(a,0) >> fracBits);
  }

  public static long fromInt(long a){
    return (a << fracBits);
  }

  public static long quantize(long a, int B){
    long sign = (a >= 0) ? 1:-1;
    if(abs(B) < 25){
      if(fracBits < B) a= ((a+sign*(1L << (B-fracBits-1))) >> (B-fracBits));
      else a<<= (fracBits-B);
    }
    return a;
  }


  //Public Methods
  public static long parse(String str){
    int startIndex = 0;
    long intPart=0L;
    long decPart = 0L;
    // Only a leading '-' is recognized as a sign; an empty string throws from charAt.
    if(str.charAt(0) == '-'){
      startIndex = 1;
    }

    int decPointIndex = str.indexOf('.');
    if(decPointIndex >= 0){
      String decimalStr = str.substring(decPointIndex+1,str.length());
      // The fraction is padded or cut to exactly decimalDigits digits, so "1.5" at the default
      // gives "50000000".
      while(decimalStr.length()<decimalDigits){
        decimalStr = decimalStr + "0";//Completing the fraction
      }
      if(decimalStr.length()>decimalDigits){
        //Decimal part of the string was longer than supported decimal digits
        //Truncating the decimal part to the fixed point decimal digits
        decimalStr = decimalStr.substring(0,decimalDigits);
      }
      decPart = Long.parseLong(decimalStr);
      // One extra decimal unit keeps the truncating division below from landing just under the
      // exact value.
      decPart++;//Adjust Rounding when converting Int to Fixed
    }else{
      decPointIndex = str.length();
    }
    // Strings such as ".5" or "-.5" have no integer digits and leave intPart at 0.
    if(startIndex != decPointIndex){
      intPart = Long.parseLong(str.substring(startIndex,decPointIndex));
    }
    intPart = (intPart << fracBits);
    long decimalFixed = (decPart << fracBits);
    // Example at 24 bits: "0.5" gives 50000001 << 24 / 10^8 = 8388608, exactly 0.5.
    decimalFixed = decimalFixed/decimalScale;
    intPart = intPart+decimalFixed;
    if(startIndex == 1){
      intPart = -intPart;
    }
    return intPart;
  }


  public static String format(long fixNum){
    boolean neg = false;
    if(fixNum < 0){
      neg = true;
      fixNum=-fixNum;
    }

    // Digits are produced from the magnitude; the sign is prefixed at the end.
    long intPart = fixNum >> (fracBits);
    long decPartFixed = decimalScale*(fracMask & fixNum);
    // Example: fraction 8388608 (0.5) times 10^8 >> 24 gives 50000000; smaller values get leading
    // zeros below.
    long fixedDecPart = (decPartFixed) >> (fracBits);
    String decPart = Long.toString(fixedDecPart);
    while(decPart.length()<decimalDigits){
      decPart = "0"+decPart;//Completing the fraction
    }
    return (neg?"-":"")+Long.toString(intPart)+"."+decPart;
  }


  public static String formatWithDigits(long number,int digits){
    if(digits>decimalDigits) digits= decimalDigits;
    number = roundAtDigits(number,digits);
    String str = FixedMath.format(number);
    // Keeps only digits fraction digits; with digits 0 the text ends in the point, e.g. "3.".
    return str.substring(0,str.length() - decimalDigits + digits);
  }

  public static long max(long a, long b){
    return (a >= b) ? a : b;
  }

  public static long min(long a, long b){
    return (b >= a) ? a : b;
  }

  public static long roundAtDigits(long x, int digits){
    // epsilon becomes 10^(digits+1), so 5/epsilon is half a unit of the last kept digit, e.g.
    // 0.005 for digits 2; it takes the sign of x.
    long epsilon = 10;
    for(int i =0;i<digits;i++){
      epsilon*=10;
    }
    epsilon=divide(fromInt(5), fromInt(epsilon));
    if(x<0) epsilon = -epsilon;
    x+=epsilon;
    return x;
  }

  public static long roundHalfDown(long x){
    // round to the nearest integer
    // but underestimate it when half way
    x = x-parse("0.499999");
    // Subtracting just under 0.5 makes exact halves go down: 2.5 becomes 2.000001, which rounds to
    // 2.
    x = roundToInt(x);
    return fromInt(x);
  }

  public static long roundHalfUp(long x){
    // round to the nearest integer
    // but overestimate it when half way: the floor of x+0.5
    x = x+parse("0.5");
    x = x >> fracBits;
    return fromInt(x);
  }

  public static long multiply(long a, long b){

    int ffb=fracBits;
    long ffm=fracMask;

    // The sign is taken before the operands are made non-negative; a zero operand gives a
    // non-negative result.
    boolean neg = (a<0 && b>0) || (a>0 && b<0);

    //If one multiplicator has no decimal part => Traditional long multiplication
    if((a & ffm)==0){
      // With an integer operand the product needs no fraction splitting.
      return (a>>ffb)*b;
    }

    if((b & ffm)==0){
      return a*(b>>ffb);
    }

    if(a<0) a=-a;
    if(b<0) b=-b;
    int f = ffb;
    // Drop low bits of both operands until the partial products cannot overflow
    while(max(a,b) >= 1L << (63-f)){
      a >>= 1;
      b >>= 1;
      ffm >>= 1;
      f--;
    }
    //We split the multiplicands to two parts (int and dec)
    long result = (((((a>>f)*(b>>f)) << f ) + (((a & ffm)*(b & ffm)) >> f)
                                          + (((a & ~ffm)*(b & ffm))  >> f)
                                          + (((a & ffm)*(b & ~ffm))  >> f))
                                            << (fracBits-f));
    // Both operands are non-negative here, so a negative result means the sum wrapped.
    if(result<0){
      throw new ArithmeticException("Overflow");
    }
    return neg?-result:result;
  }

  public static long divide(long a,long b){
    int ffb=fracBits;
    if(b==one) return a;

    //If the divisor has no decimal part => Traditional long division
    if((b & fracMask)==0){
      return(a/(b>>ffb));
    }

    boolean neg = (a<0 && b>0) || (a>0 && b<0);
    if(a<0) a=-a;
    if(b<0) b=-b;
    int f = ffb;
    // Drop low bits of both operands until the shifted dividend cannot overflow
    while(max(a,b) >= 1L << (63-f)){
      a >>= 1;
      b >>= 1;
      f--;
    }
    // a < 2^(63-f), so a<<f cannot overflow; the quotient is shifted back up by the dropped bits.
    long result=(((a<<f)/b)<<(fracBits-f));
    return neg?-result:result;
  }

  public static long add(long a, long b){
    return(a+b);
  }

  public static long subtract(long a, long b){
    return(a-b);
  }

  public static long abs(long n) {
    return(n<0)?-n:n;
  }

  public static long sqrtIter(long n, int times){
    if(n<0){
      throw new ArithmeticException("Bad Input");
    }
    if(n==0){
      return 0;
    }
    // Starts at (n+1)/2 and applies Newton's step result=(result+n/result)/2 a fixed number of
    // times.
    long result = (n+one) >> 1;

    for(int i = 0; i < times;i++){
      result = (result+ divide(n,result)) >> 1;
    }

    if(result<0){
      throw new ArithmeticException("Overflow");
    }

    return(result);
  }

  public static long sqrt(long n){
    return sqrtIter(n, 24);
  }

  public static long sin(long x) {
    // Radians to degrees, then reduced to [0,360) and folded into [-90,90] using sin symmetry.
    x=multiply(x,divide(fromInt(180),pi));
    x= x%fromInt(360);
    if(x<0) x=fromInt(360)+x;
    if(x>=fromInt(90) && x<fromInt(270)){
      x=fromInt(180)-x;
    }else if (x>=fromInt(270) && x<fromInt(360)){
      x = -(fromInt(360)-x);
    }
    // Dividing by the plain integer 90 scales to quarter turns: 45 degrees gives y=0.5.
    long y = x/90L;
    long yy = multiply(y,y);
    // Odd polynomial in y (the angle in degrees divided by 90)
    long cita=
    multiply(
    multiply(
    multiply(
      (multiply(-73190L >> shiftDelta,yy) + (1333581L >> shiftDelta) ),yy)
      -(10836755L >> shiftDelta),yy)
      +(26353564 >> shiftDelta),y);
    return cita;
  }

  /** Computes sqrt(1-|x|)*P(|x|) for a polynomial P; a negative x gives pi minus that. */
  public static long acos(long x){
    // Inputs outside [-1,1] are rejected.
    if(abs(x)>one){
      throw new ArithmeticException("Bad Input");
    }
    boolean neg = (x<0);
    x=abs(x);
    long cita=
    multiply(
    multiply(
    multiply(
    multiply((145103L >> shiftDelta), x)
      -(599880L >> shiftDelta),x)
      +(1420468L >> shiftDelta),x)
      -(3592413L >> shiftDelta),x)
      + (26353447L >> shiftDelta);
    cita=multiply(sqrt(one-x) ,cita);
    return neg?pi-cita:cita;
  }

  public static long cos(long x) {
    return sin(pi/2L-x);
  }

  public static long asin(long x){
    return (pi/2L-acos(x));
  }

  public static long tan(long x) {
    return divide(sin(x) , cos(x));
  }

  public static long cot(long x) {
    return divide(cos(x) , sin(x));
  }

  public static long atan(long value){
    return asin((divide(value,sqrt(one+ multiply(value,value)))));
  }

  public static long exp(long power){
    if(power==0){
      return one;
    }
    boolean neg = (power<0);
    power=abs(power);
    long X = power;

    //Convert power to a range to avoid overflow
    int timestwoln = (int)(power>>fracBits);

    long result = one;
    //Multiply by e^4 for every four units of the integer part, then by e^(remainder)
    for(int i = 0 ;i<(timestwoln/4);i++) result = multiply(result,ePowers[4]>>shiftDelta);
    if((timestwoln%4)>0) result = multiply(result ,ePowers[timestwoln%4]>>shiftDelta);
    //X is the fractional part
    X=power&fracMask;
    //e^X by its Taylor series
    if(X>0){
      long next =one;
      long sum=0L;
      long fact=1L;
      //Number of terms
      for (int i = 0; i < 16; i++) {
        sum+=(divide(next, fromInt(fact)));
        next = multiply(next,X);
        fact*=(i+1);
        if(fact>next){ //Avoid overflow
          break;
        }
        if(next<=0 ||fact<=0) break;
      }
      result = multiply(result,sum);
    }
    // e^-x is computed as 1/e^x.
    if(neg) result = divide(one,result);
    return result;
  }

  public static long ln(long power){
    if(power<=0){
      throw new ArithmeticException("Bad Input");
    }

    int exp = 0;
    long eLnOf2Pow=0L;
    long eLnOf2=(11629080L >> shiftDelta);

    //Halve power until it is below 2; ln(power) = exp*ln(2) + ln(rest)
    while(power >= (one<<1)){
      exp++;
      power=power >> 1;
    }
    eLnOf2Pow=(exp) * eLnOf2;
    // After the loop power is below 2, so this is reached only for inputs below one.
    if(power<one){
      //ln(x) = -ln(1/x) for x below 1
      return -(ln(divide(one,power)));
    }
    long X = power - one;
    //approximate ln(1+X) by its power series
    long next =0L;
    long result=0L;
    // Alternating series X - X^2/2 + X^3/3 ..., with X in [0,1), for at most 19 terms.
    for(int i = 1;i<20;i++){
      if(next == 0){
        next=X;
      }else{
        next = multiply(next,X);
      }
      if(next==0){//avoid rounding zeros
        break;
      }
      long neg = (i%2!=0 ? 1 : -1);
      result+=neg* (next)/i;
    }
    return eLnOf2Pow+result;
  }

  public static long pow(long x, long y){
    boolean neg = (y<0);
    long result= one;
    y=abs(y);
    //separate y and exp
    int yadj=(int)(y>>fracBits);
    //Execute power operation with the yadj exp part
    while(yadj-->0) result = multiply(result,x);
    if(result<0){
      throw new ArithmeticException("Overflow");
    }
    // x=0 gives 0; a negative x throws from ln.
    if(x!=0) result = multiply(result,exp(multiply( ln(x),(y & fracMask) )) );
    else result = 0;
    // A negative exponent uses the reciprocal; with x=0 this throws from divide.
    if(neg) result=divide(one,result);
    return result;
  }

  public static long atan2(long deltaY, long deltaX){
    long angle=0;
    if (deltaX > 0) {
      angle = atan(divide(deltaY , deltaX));
    }else if (deltaX < 0) {
      // Negative deltaX needs a half-turn correction whose sign follows deltaY.
      angle = (deltaY>=0?pi:-pi) + atan(divide(deltaY ,deltaX));
    }else if (deltaX == 0 && deltaY == 0) {
      throw new ArithmeticException("Bad Input");
    }else {
      // Vertical direction gives plus or minus pi/2; both deltas zero throw above.
      angle = (deltaY >=0?pi:-pi) / 2;
    }
    return(angle);
  }
}
