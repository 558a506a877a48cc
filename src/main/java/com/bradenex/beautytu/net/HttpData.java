/*
 * Holds the result of one HTTP call as HttpConnection fills it: body bytes, status code and body
 * length as text, and two integers parsed from custom response headers.
 */
package com.bradenex.beautytu.net;

public class HttpData
{
    // 返回的值
    private byte[] bytearray = null;

    // 返回的200类或者是500,404等错误类
    private String statusCode = "-1";

    //返回的值类型
    private String httptype = null;

    //返回的值长度
    private String httplength = "";

    private int _dcmpContentLength = 0;

    private int _textContentLength = 0;

    public String getHttptype()
    {
        return httptype;
    }

    public void setHttptype(String httptype)
    {
        this.httptype = httptype;
    }

    public String getHttplength()
    {
        return httplength;
    }

    public void setHttplength(String httplength)
    {
        this.httplength = httplength;
    }

    public void setByteArray(byte[] in)
    {
        bytearray = in;
    }

    public byte[] getByteArray()
    {
        return bytearray;
    }

    public void setStatusCode(String statusCode)
    {
        this.statusCode = statusCode;
    }

    /**
     * Returns "-1" until setStatusCode runs; the POST methods in HttpConnection set it only for
     * replies other than 200.
     */
    public String getStateCode()
    {
        return statusCode;
    }

    public int get_dcmpContentLength()
    {
        return _dcmpContentLength;
    }

    /**
     * Any value that fails to parse, including null, is ignored and the field keeps its value, 0
     * on a new object: "1234" gives 1234, "12kb" leaves 0.
     */
    public void set_dcmpContentLength(String dcmpContentLength)
    {
        try
        {
            _dcmpContentLength = Integer.parseInt(dcmpContentLength);
        }
        catch (Exception e)
        {
        }

    }

    public int get_textContentLength()
    {
        return _textContentLength;
    }

    public void set_textContentLength(String textContentLength)
    {
        try
        {
            _textContentLength = Integer.parseInt(textContentLength);
        }
        catch (Exception e)
        {
        }
    }
}
