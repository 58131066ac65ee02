/*
 * JPA entity for one option attached to a service request: a code, optional free text, a generated
 * integer key and a link to its owning request. The @Id annotation sits on the getter, so JPA uses
 * property access and reads and writes state through these getters and setters.
 */
package com.valmevo.central.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ServiceOption
{
    private int id;
    private ServiceRequest serviceRequest;
    private ServiceOptionCode code;
    private String text;

    public ServiceOption()
    {
    }

    /**
     * Leaves text null.
     */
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
     * The id stays 0 until the provider assigns a generated value.
     */
    @Id
    @GeneratedValue
    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Many options can point to one request, and this side holds the join column.
     */
    @ManyToOne
    public ServiceRequest getServiceRequest()
    {
        return serviceRequest;
    }

    public void setServiceRequest(ServiceRequest serviceRequest)
    {
        this.serviceRequest = serviceRequest;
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
