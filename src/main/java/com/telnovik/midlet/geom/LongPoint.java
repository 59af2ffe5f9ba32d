package com.telnovik.midlet.geom;

/**
 * A 2D point with long coordinates.
 */
public class LongPoint{
  protected long x;
  protected long y;

  public LongPoint(long x, long y){
    super();
    this.x= x;
    this.y= y;
  }

  public long getX(){
    return x;
  }

  public long getY(){
    return y;
  }

  public void setLocation(long x, long y){
    this.x= x;
    this.y= y;
  }
  
  /**
   * Translate this point of a given factor.
   */
  public void translate(long factorX, long factorY){
    this.x+= factorX;
    this.y+= factorY;
  }

  /**
   * Add the given point to this one.
   */
  public void add(LongPoint pt){
    // Reads pt's fields directly; adding a point to itself doubles its coordinates.
    x+= pt.x;
    y+= pt.y;
  }
  
  public String toString(){
    return "["+x+","+y+"]";
  }

}
