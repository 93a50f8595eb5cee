/*
 * Bean subclass adding one value-type string, stored and returned exactly as given.
 */
package com.renmezo.beans;

public class UtilBean
        extends Bean
{

    private String _valueType;

    public String getValueType()
    {
        return _valueType;
    }

    public void setValueType( String valueType )
    {
        _valueType = valueType;
    }
}
