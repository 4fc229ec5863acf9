/*
 * Interpolates an angle in radians between two Float values and returns the point at that angle on
 * a circle of radius 18; fraction 0.5 from 0 to π gives (0, 18).
 */
package com.zenrinor.launcher.font;

import android.animation.TypeEvaluator;
import android.graphics.Point;

public class PointEvaluator implements TypeEvaluator {

	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		Float startPointX = (Float) startValue;
		Float endPointX = (Float) endValue;
		float radian = startPointX + (endPointX - startPointX) * fraction;
		int radius = 18;
		return new Point((int)(radius * Math.cos(radian)), (int)(radius * Math.sin(radian)));
	}

}
