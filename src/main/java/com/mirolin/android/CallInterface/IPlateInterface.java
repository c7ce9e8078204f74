/*
 * Declares one callback, upDataScale, that hands two int values to an implementer.
 */
package com.mirolin.android.CallInterface;

public interface IPlateInterface {
	void upDataScale(int i, int n);
}
