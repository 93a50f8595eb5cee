/*
 * Getters and setters for a name, a string value, a reference string and a Bean.
 */
package com.renmezo.beans;

public interface IValueBean
{

    public String getValue();

    public void setValue(String value);

    public Bean getBean();

    public void setBean(Bean bean);

    public String getName();

    public void setName(String name);

    public void setRef (String ref);

    public String getRef();
}
