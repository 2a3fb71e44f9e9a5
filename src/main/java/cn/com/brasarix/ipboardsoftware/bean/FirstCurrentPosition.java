/*
 * Holds a starting x/y pair and a latest x/y pair as public floats, all zero when constructed.
 */
package cn.com.brasarix.ipboardsoftware.bean;

public class FirstCurrentPosition {

	public float firstX = 0;
	public float firstY = 0;
	public float currentX = 0;
	public float currentY = 0;
	public FirstCurrentPosition(){
		
		firstX = 0;
		firstY = 0;
		currentX = 0;
		currentY = 0;
	}
}
