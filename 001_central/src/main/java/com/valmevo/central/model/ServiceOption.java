package com.valmevo.central.model;

/**
 * Pairs a ServiceOptionCode with optional text. The no-argument and one-argument constructors
 * leave text null.
 */
public class ServiceOption
{
    private ServiceOptionCode code;
    private String text;

    public ServiceOption()
    {
    }

    public ServiceOption(ServiceOptionCode code)
    {
        this.code = code;
    }

    public ServiceOption(ServiceOptionCode code, String text)
    {
        this.code = code;
        this.text = text;
    }

    /**
     * @return the code
     */
    public ServiceOptionCode getCode()
    {
        return code;
    }

    /**
     * @param code the code to set
     */
    public void setCode(ServiceOptionCode code)
    {
        this.code = code;
    }

    /**
     * @return the text
     */
    public String getText()
    {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text)
    {
        this.text = text;
    }
}
