package com.renmezo.beans;

/**
 * One property or constructor argument of a Bean: a plain value, a ref to another bean or a nested
 * bean.
 */
public class ValueBean
    implements IValueBean
{

    private String _name;

    private String _value;

    private String _ref;

    private Bean _bean;

    public String getValue()
    {
        return _value;
    }

    public void setValue( String value )
    {
        _value = value;
    }

    public Bean getBean()
    {
        return _bean;
    }

    public void setBean( Bean bean )
    {
        _bean = bean;
    }

    public String getName()
    {
        return _name;
    }

    public void setName( String name )
    {
        _name = name;
    }

    public void setRef( String ref )
    {
        _ref = ref;
    }

    public String getRef()
    {
        return _ref;
    }
}
