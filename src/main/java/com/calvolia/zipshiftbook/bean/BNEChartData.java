/*
 * Three integer counts carried as chart data, with no behaviour of their own.
 */
package com.calvolia.zipshiftbook.bean;

import com.calvolia.foundation.HWEntityObject;

public class BNEChartData extends HWEntityObject {

	public int noOfCommendation;

	public int noOfDispAction;

	public int noOfInfo;

}
