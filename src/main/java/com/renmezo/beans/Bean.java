/*
 * Filled in by the XML parser and then owned by DefaultBeanFactory, which reads the definition on
 * each creation and writes the made object back. The list getters hand out the live lists, and
 * callers add to them directly.
 */
package com.renmezo.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed bean definition and, for a singleton, the object made from it.
 */
public class Bean
{

    private String _id;

    private String _className;

    /**
     * Singleton unless the parser sees scope="prototype".
     */
    private boolean _singleton = true;

    private List<String> _aliases = new ArrayList<String>();

    private List<IValueBean> _properties = new ArrayList<IValueBean>();

    private List<IValueBean> _constructorArgs = new ArrayList<IValueBean>();

    /**
     * Written after every creation, prototypes included, where it holds the latest object; the
     * factory reuses it only for singletons, but takes its class as the bean type whenever it is
     * set.
     */
    private Object _object;

    public String getId()
    {
        return _id;
    }

    public void setId( String id )
    {
        _id = id;
    }

    public String getClassName()
    {
        return _className;
    }

    public void setClassName( String className )
    {
        _className = className;
    }

    public boolean isSingleton()
    {
        return _singleton;
    }

    public void setSingleton( boolean singleton )
    {
        _singleton = singleton;
    }

    public List<String> getAliases()
    {
        return _aliases;
    }

    public List<IValueBean> getProperties()
    {
        return _properties;
    }

    public List<IValueBean> getConstructorArgs()
    {
        return _constructorArgs;
    }

    /**
     * The singleton object once made; a prototype keeps none.
     */
    public Object getObject()
    {
        return _object;
    }

    public void setObject( Object object )
    {
        _object = object;
    }
}
