/*
 * Resolves every name first through the alias map to an id, then to a Bean definition. Creating an
 * object resolves its constructor arguments: refs go through getBean, nested beans are made fresh,
 * and strings get their placeholders filled in. It then picks a public constructor whose
 * parameters the arguments convert to, calls the matching setter for each property, stores the
 * object in its Bean and tells the listener. The placeholder resolver and the listener are read at
 * the moment of each creation, so set them before the first one.
 */
package com.renmezo.springframework.beans.factory.support;

import com.renmezo.beans.Bean;
import com.renmezo.beans.IBeanListener;
import com.renmezo.beans.IValueBean;
import com.renmezo.springframework.beans.BeansException;
import com.renmezo.springframework.beans.factory.BeanFactory;
import com.renmezo.springframework.beans.factory.config.PropertyPlaceholderConfigurer.PlaceholderResolver;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every BeanFactory call from the registered bean definitions. Singletons are made on
 * first use and kept in their Bean; prototypes are made anew on every lookup.
 */
public class DefaultBeanFactory
    implements BeanFactory
{

    /**
     * Group 1 is the name between the braces; "${a}-${b}" yields two matches, while "${}" is not
     * matched at all.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile( "\\$\\{([^}]+)\\}" );

    /**
     * Insertion order makes type lookups and getBeansOfType list beans in registration order;
     * registering an id again replaces the earlier definition.
     */
    private final Map<String, Bean> _beans = new LinkedHashMap<String, Bean>();

    /**
     * Maps each alias straight to an id, so a lookup never needs more than one hop.
     */
    private final Map<String, String> _aliases = new HashMap<String, String>();

    private PlaceholderResolver _placeholderResolver;

    private IBeanListener _beanListener;

    public void setPlaceholderResolver( PlaceholderResolver placeholderResolver )
    {
        _placeholderResolver = placeholderResolver;
    }

    public void setBeanListener( IBeanListener beanListener )
    {
        _beanListener = beanListener;
    }

    /**
     * A bean without an id is registered under its class name and its position.
     */
    public void registerBean( Bean bean )
    {
        if ( bean.getId() == null || bean.getId().length() == 0 )
        {
            // The position is the count of beans already registered: a third bean of class x.Foo
            // with no id becomes "x.Foo#2".
            bean.setId( bean.getClassName() + "#" + _beans.size() );
        }
        _beans.put( bean.getId(), bean );
        for ( String alias : bean.getAliases() )
        {
            _aliases.put( alias, bean.getId() );
        }
    }

    public void registerAlias( String name, String alias )
    {
        // The name may itself be an alias; the new alias is stored against the real id, and an
        // unknown name throws BeansException.
        Bean bean = getDefinition( name );
        bean.getAliases().add( alias );
        _aliases.put( alias, bean.getId() );
    }

    /**
     * Registers an object made elsewhere as a singleton bean.
     */
    public void registerSingleton( String name, Object object )
    {
        // The object is stored as made, so lookups return it unchanged: no properties are set and
        // the listener is not told.
        Bean bean = new Bean();
        bean.setId( name );
        bean.setClassName( object.getClass().getName() );
        bean.setObject( object );
        registerBean( bean );
    }

    private String getId( String name )
    {
        // When a name is both an alias and an id, the alias wins.
        return _aliases.containsKey( name ) ? _aliases.get( name ) : name;
    }

    private Bean getDefinition( String name )
    {
        Bean bean = _beans.get( getId( name ) );
        if ( bean == null )
        {
            throw new BeansException( "No bean named '" + name + "' is defined" );
        }
        return bean;
    }

    public Object getBean( String name )
        throws BeansException
    {
        return getObject( getDefinition( name ), null );
    }

    public Object getBean( String name, Object... args )
        throws BeansException
    {
        // Explicit args only matter when a new object is made. For a singleton already made they
        // are ignored; for one not yet made, the object built from them becomes the singleton.
        return getObject( getDefinition( name ), args );
    }

    public <T> T getBean( Class<T> requiredType )
        throws BeansException
    {
        List<String> names = getNamesForType( requiredType );
        // Zero matches and several matches both fail.
        if ( names.size() != 1 )
        {
            throw new BeansException( names.size() + " beans of type " + requiredType.getName() + " found, one expected" );
        }
        return getBean( names.get( 0 ), requiredType );
    }

    public <T> T getBean( String name, Class<T> requiredType )
        throws BeansException
    {
        Object object = getBean( name );
        if ( !requiredType.isInstance( object ) )
        {
            throw new BeansException( "Bean '" + name + "' is not of type " + requiredType.getName() );
        }
        return requiredType.cast( object );
    }

    public <T> Map<String, T> getBeansOfType( Class<T> type )
        throws BeansException
    {
        Map<String, T> beans = new LinkedHashMap<String, T>();
        for ( String name : getNamesForType( type ) )
        {
            // Creates each matching singleton not yet made, and a new object for each matching
            // prototype.
            beans.put( name, getBean( name, type ) );
        }
        return beans;
    }

    private List<String> getNamesForType( Class<?> type )
    {
        List<String> names = new ArrayList<String>();
        for ( Bean bean : _beans.values() )
        {
            // Loads the class of every definition, so a single bean whose class is missing makes
            // every type lookup throw.
            if ( type.isAssignableFrom( getType( bean ) ) )
            {
                names.add( bean.getId() );
            }
        }
        return names;
    }

    public boolean containsBean( String name )
    {
        return _beans.containsKey( getId( name ) );
    }

    public boolean isSingleton( String name )
        throws BeansException
    {
        return getDefinition( name ).isSingleton();
    }

    public boolean isPrototype( String name )
        throws BeansException
    {
        return !isSingleton( name );
    }

    public boolean isTypeMatch( String name, Class targetType )
        throws BeansException
    {
        return targetType.isAssignableFrom( getType( name ) );
    }

    public Class<?> getType( String name )
        throws BeansException
    {
        return getType( getDefinition( name ) );
    }

    private Class<?> getType( Bean bean )
    {
        if ( bean.getObject() != null )
        {
            return bean.getObject().getClass();
        }
        try
        {
            return Class.forName( bean.getClassName() );
        }
        catch ( ClassNotFoundException e )
        {
            throw new BeansException( "Class " + bean.getClassName() + " of bean '" + bean.getId() + "' not found", e );
        }
    }

    /**
     * The other names of the bean: its id and aliases, less the name asked for.
     */
    public String[] getAliases( String name )
    {
        List<String> names = new ArrayList<String>();
        // An unknown name gives an empty array. Example: id "first" with aliases "start" and
        // "head", asked for "start", gives ["first", "head"]; remove drops only the first match of
        // the name.
        if ( containsBean( name ) )
        {
            Bean bean = getDefinition( name );
            names.add( bean.getId() );
            names.addAll( bean.getAliases() );
            names.remove( name );
        }
        return names.toArray( new String[names.size()] );
    }

    private Object getObject( Bean bean, Object[] args )
    {
        if ( bean.isSingleton() && bean.getObject() != null )
        {
            return bean.getObject();
        }
        return create( bean, args );
    }

    /**
     * Makes the object with the given args, else with the bean's constructor arguments, sets its
     * properties and tells the listener.
     */
    private Object create( Bean bean, Object[] args )
    {
        try
        {
            // Non-empty explicit args replace the definition's constructor arguments entirely; an
            // empty array counts as none.
            if ( args == null || args.length == 0 )
            {
                args = new Object[bean.getConstructorArgs().size()];
                for ( int i = 0; i < args.length; i++ )
                {
                    args[i] = resolve( bean.getConstructorArgs().get( i ) );
                }
            }
            Object object = construct( getType( bean ), args );
            for ( IValueBean property : bean.getProperties() )
            {
                setProperty( object, property.getName(), resolve( property ) );
            }
            // Stored before the listener runs so afterInitialization can read it. Prototypes and
            // nested beans are stored too, but getObject reuses the object only for singletons.
            bean.setObject( object );
            if ( _beanListener != null )
            {
                _beanListener.afterInitialization( bean );
            }
            return object;
        }
        catch ( BeansException e )
        {
            // A BeansException from a nested creation passes through unchanged so the innermost
            // message survives. Anything else, such as an exception from a constructor or setter,
            // is wrapped with this bean's id.
            throw e;
        }
        catch ( Exception e )
        {
            throw new BeansException( "Could not create bean '" + bean.getId() + "'", e );
        }
    }

    private Object resolve( IValueBean value )
    {
        // When more than one is set, a ref wins over a nested bean, which wins over a plain value.
        if ( value.getRef() != null )
        {
            return getBean( value.getRef() );
        }
        if ( value.getBean() != null )
        {
            // A nested bean is made afresh each time the outer object is created and is never
            // registered.
            return create( value.getBean(), null );
        }
        // Plain values stay Strings here; convert turns them into the target type later.
        return resolvePlaceholders( value.getValue() );
    }

    private String resolvePlaceholders( String value )
    {
        if ( value == null || _placeholderResolver == null )
        {
            return value;
        }
        Matcher matcher = PLACEHOLDER.matcher( value );
        StringBuffer sb = new StringBuffer();
        while ( matcher.find() )
        {
            String replacement = _placeholderResolver.resolvePlaceholder( matcher.group( 1 ) );
            if ( replacement == null )
            {
                throw new BeansException( "Could not resolve placeholder '" + matcher.group( 1 ) + "'" );
            }
            // quoteReplacement makes "$" and "\" in the value copy literally instead of being read
            // as group references.
            matcher.appendReplacement( sb, Matcher.quoteReplacement( replacement ) );
        }
        matcher.appendTail( sb );
        return sb.toString();
    }

    private Object construct( Class<?> type, Object[] args )
        throws Exception
    {
        // Only public constructors are tried, in the order getConstructors gives, which is not
        // specified. Example: args ("XY1", a Parcel) against Parcel(String, int) and
        // Parcel(String, Parcel): the int slot rejects a Parcel, so only the second constructor
        // can take them.
        for ( Constructor<?> constructor : type.getConstructors() )
        {
            Class<?>[] parameterTypes = constructor.getParameterTypes();
            if ( parameterTypes.length == args.length )
            {
                try
                {
                    Object[] converted = new Object[args.length];
                    for ( int i = 0; i < args.length; i++ )
                    {
                        converted[i] = convert( args[i], parameterTypes[i] );
                    }
                    // newInstance also throws IllegalArgumentException on an argument mismatch,
                    // which is caught below; an exception from the constructor body comes as
                    // InvocationTargetException and ends the search.
                    return constructor.newInstance( converted );
                }
                catch ( IllegalArgumentException e )
                {
                    // not this constructor, try the next one
                }
            }
        }
        throw new BeansException( "No constructor of " + type.getName() + " takes " + args.length + " matching arguments" );
    }

    private void setProperty( Object object, String name, Object value )
        throws Exception
    {
        // Example: "count" becomes "setCount"; an empty name fails at charAt, and create wraps
        // that in a BeansException.
        String setter = "set" + Character.toUpperCase( name.charAt( 0 ) ) + name.substring( 1 );
        for ( Method method : object.getClass().getMethods() )
        {
            if ( method.getName().equals( setter ) && method.getParameterTypes().length == 1 )
            {
                try
                {
                    method.invoke( object, convert( value, method.getParameterTypes()[0] ) );
                    return;
                }
                catch ( IllegalArgumentException e )
                {
                    // another overload may take it
                }
            }
        }
        throw new BeansException( "No property '" + name + "' of " + object.getClass().getName() + " takes " + value );
    }

    /**
     * Passes an object of the type through and turns a String into it through the type's static
     * valueOf(String); anything else is an IllegalArgumentException.
     */
    private static Object convert( Object value, Class<?> type )
        throws Exception
    {
        // A primitive type is mapped to its wrapper by reading the default element of a
        // one-element array: int gives a boxed 0, so target is Integer.
        Class<?> target = type.isPrimitive() ? Array.get( Array.newInstance( type, 1 ), 0 ).getClass() : type;
        // Null passes for reference types. For a primitive it fails, since null is not a String,
        // and ends as IllegalArgumentException.
        if ( value == null ? !type.isPrimitive() : target.isInstance( value ) )
        {
            return value;
        }
        if ( value instanceof String )
        {
            try
            {
                // Covers wrappers such as Integer.valueOf("3") and enum constants by name; a
                // String target never gets here because the value already matched.
                Method valueOf = target.getMethod( "valueOf", String.class );
                Object converted = Modifier.isStatic( valueOf.getModifiers() ) ? valueOf.invoke( null, value ) : null;
                if ( target.isInstance( converted ) )
                {
                    return converted;
                }
            }
            catch ( NoSuchMethodException e )
            {
                // no conversion from String
            }
            catch ( java.lang.reflect.InvocationTargetException e )
            {
                // not a valid value of the type
            }
        }
        // A bad value such as Integer.valueOf("abc") throws inside invoke, arrives as
        // InvocationTargetException and also ends here; construct and setProperty catch this to
        // try the next candidate.
        throw new IllegalArgumentException( value + " is not a " + type.getName() );
    }
}
