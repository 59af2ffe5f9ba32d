package com.telnovik.midlet.geom;

/**
 * A rectangle class using integers, with helper methods.
 */
public class IntRect {
	protected int minX;
	protected int minY;
	protected int maxX;
	protected int maxY;

	public IntRect(int minX, int minY, int maxX, int maxY){
		this.minX= minX;
		this.minY= minY;
		this.maxX= maxX;
		this.maxY= maxY;
	}

	public int getMinX(){
		return minX;
	}

	public int getMinY(){
		return minY;
	}

	public int getMaxX(){
		return maxX;
	}

	public int getMaxY(){
		return maxY;
	}
	
	/**
	 * Return the width of the rectangle, counting both edges.
	 */
	public int width(){
		// Bounds are inclusive, so minX==maxX gives width 1.
		return maxX - minX + 1;
	}
	
	/**
	 * Return the height of the rectangle, counting both edges.
	 */
	public int height(){
		return maxY - minY + 1;
	}
	
	/**
	 * Get the center X.
	 */
	public int centerX(){
		// For even widths the center leans toward max: minX 0, maxX 3 gives width 4 and center 2.
		return minX+(width()/2);
	}
	
	/**
	 * Get the center Y.
	 */
	public int centerY(){
		return minY+(height()/2);
	}
	
	/**
	 * Move the center of the rectangle to this location.
	 */
	public void moveCenterTo(int x, int y){
		translate(x-centerX(), y-centerY());
	}

	/**
	 * Translate this rectangle of a given factor.
	 */
	public void translate(int factorX, int factorY){
		this.minX+= factorX;
		this.minY+= factorY;
		this.maxX+= factorX;
		this.maxY+= factorY;
	}

	/**
	 * Check if this int point is located in this rectangle.
	 */
	public boolean contains(int x, int y){
		return x >= minX && x <= maxX && y >= minY && y <= maxY;
	}

	/**
	 * Check if the two int rectangle intersect.
	 */
	public boolean intersects(IntRect other){
		// Bounds are inclusive, so rectangles sharing only an edge count as intersecting.
		return other.maxX < minX || other.minX > maxX || other.maxY < minY || other.minY > maxY ? false : true;
	}

	/**
	 * Add a border to this int rectangle, of <i>percent</i> percent  of its size. 
	 */
	public void inflate(int percent){
		// percent/200 puts half the growth on each side: width 100 at 20 percent adds 10 per side;
		// integer division may add nothing to small rectangles.
		int dWidth= width()*percent/200;
		int dHeight= height()*percent/200;

		minX-= dWidth;
		minY-= dHeight;
		maxX+= dWidth;
		maxY+= dHeight;
	}

	public String toString(){
		return "Min[x,y]="+minX+","+minY+" "+"Max[x,y]="+maxX+","+maxY; //$NON-NLS-1$
	}

	public boolean equals(Object obj){
		if(obj instanceof IntRect){
			IntRect rect= (IntRect)obj;
			return minX == rect.minX && maxX == rect.maxX && minY == rect.minY && maxY == rect.maxY;
		}
		return false;
	}

	public Object copy(){
		return new IntRect(minX, minY, maxX, maxY);
	}

}
