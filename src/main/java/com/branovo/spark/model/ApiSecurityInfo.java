/*
 * Holds an interval and a digit count, which the single constructor sets together.
 */
package com.branovo.spark.model;

/**
 * @Description: 验证序列
 */
public class ApiSecurityInfo
{
    public int interval;
    public int digit;

    public ApiSecurityInfo(int intInterval, int intDigit)
    {
        super();
        interval = intInterval;
        digit = intDigit;
    }

}
