/*
 * load builds a fresh DefaultBeanFactory that calls back into this context as listener and
 * placeholder resolver, and registers the root's bean and alias elements. It then installs the
 * factory and reads each configurer's properties file into one shared Properties. Beans are made
 * lazily, so beans first looked up after load resolve placeholders against every file; the
 * configurer beans themselves are made during that read, before it finishes. load must run before
 * any getter, and the Properties are never cleared, so a second load adds to the first.
 */
package com.renmezo.springframework.context.support;

import com.renmezo.beans.Bean;
import com.renmezo.beans.IBeanListener;
import com.renmezo.beans.IValueBean;
import com.renmezo.beans.ValueBean;
import com.renmezo.beans.factory.ClassPathResourceManager;
import com.renmezo.beans.factory.IResourceManager;
import com.renmezo.springframework.beans.BeansException;
import com.renmezo.springframework.beans.factory.BeanFactory;
import com.renmezo.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import com.renmezo.springframework.beans.factory.support.DefaultBeanFactory;
import com.renmezo.springframework.context.ApplicationContext;
import com.renmezo.springframework.context.ApplicationContextAware;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads Spring-style bean XML (bean, property, constructor-arg, alias) through its resource
 * manager. "${name}" in values is resolved from a System property of that name, else from the
 * properties files that the PropertyPlaceholderConfigurer beans' locations name. Beans that are
 * ApplicationContextAware get this context once made.
 */
public class ClassPathXmlApplicationContext
    implements ApplicationContext, IBeanListener, PropertyPlaceholderConfigurer.PlaceholderResolver
{

    /**
     * Reads resources from the class path by default.
     */
    protected IResourceManager _resourceManager = new ClassPathResourceManager();

    private BeanFactory _beanFactory;

    private final Properties _properties = new Properties();

    public ClassPathXmlApplicationContext()
    {
    }

    /**
     * Replaces the bean factory with one holding the beans of the given XML resource.
     */
    public void load( String xmlName )
        throws BeansException
    {
        // A parse failure leaves the previous factory in place, since the new one is installed
        // only after parsing.
        DefaultBeanFactory factory = new DefaultBeanFactory();
        factory.setBeanListener( this );
        factory.setPlaceholderResolver( this );
        try
        {
            InputStream in = _resourceManager.getResource( xmlName );
            try
            {
                // Only direct children of the root element are read; text, comments and other
                // elements are skipped by the name checks.
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in ).getDocumentElement().getChildNodes();
                for ( int i = 0; i < nodes.getLength(); i++ )
                {
                    if ( "bean".equals( nodes.item( i ).getNodeName() ) )
                    {
                        factory.registerBean( parseBean( (Element) nodes.item( i ) ) );
                    }
                    else if ( "alias".equals( nodes.item( i ).getNodeName() ) )
                    {
                        Element alias = (Element) nodes.item( i );
                        // The alias element must follow the bean it names, because registerAlias
                        // looks that bean up at once and throws otherwise.
                        factory.registerAlias( alias.getAttribute( "name" ), alias.getAttribute( "alias" ) );
                    }
                }
            }
            finally
            {
                in.close();
            }
            setBeanFactory( factory );
            // This lookup creates the configurer beans, and each location is read from the made
            // object.
            for ( PropertyPlaceholderConfigurer configurer : getBeansOfType( PropertyPlaceholderConfigurer.class ).values() )
            {
                // Example: "classpath:beans-test.properties" becomes the resource
                // "beans-test.properties".
                Reader reader = _resourceManager.getReader( new File( configurer.getLocation().replaceFirst( "^classpath:", "" ) ) );
                try
                {
                    // Keys loaded from a later file replace those from earlier ones.
                    _properties.load( reader );
                }
                finally
                {
                    reader.close();
                }
            }
        }
        catch ( BeansException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            // A missing XML resource or a parser error arrives here and is wrapped with the
            // resource name.
            throw new BeansException( "Could not load the beans of " + xmlName, e );
        }
    }

    private Bean parseBean( Element element )
    {
        Bean bean = new Bean();
        // An absent id attribute gives an empty string, which registerBean replaces with class and
        // position.
        bean.setId( element.getAttribute( "id" ) );
        bean.setClassName( element.getAttribute( "class" ) );
        // Only the exact value "prototype" makes a prototype; an absent scope or any other value
        // gives a singleton.
        bean.setSingleton( !"prototype".equals( element.getAttribute( "scope" ) ) );
        // Example: name="start, head" gives "start" and "head"; an absent name gives one empty
        // string, which the length check drops.
        for ( String alias : element.getAttribute( "name" ).split( "[,;\\s]+" ) )
        {
            if ( alias.length() > 0 )
            {
                bean.getAliases().add( alias );
            }
        }
        NodeList nodes = element.getChildNodes();
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
            if ( "property".equals( nodes.item( i ).getNodeName() ) )
            {
                bean.getProperties().add( parseValue( (Element) nodes.item( i ) ) );
            }
            else if ( "constructor-arg".equals( nodes.item( i ).getNodeName() ) )
            {
                bean.getConstructorArgs().add( parseValue( (Element) nodes.item( i ) ) );
            }
        }
        return bean;
    }

    /**
     * A value or ref attribute, or a nested bean, value or ref element.
     */
    private IValueBean parseValue( Element element )
    {
        IValueBean value = new ValueBean();
        // For constructor-arg this name is kept but never used, since the factory passes arguments
        // by position.
        value.setName( element.getAttribute( "name" ) );
        // hasAttribute keeps an absent value null rather than the empty string getAttribute would
        // give.
        if ( element.hasAttribute( "value" ) )
        {
            value.setValue( element.getAttribute( "value" ) );
        }
        if ( element.hasAttribute( "ref" ) )
        {
            value.setRef( element.getAttribute( "ref" ) );
        }
        NodeList nodes = element.getChildNodes();
        // Children are read after the attributes, so a value or ref child replaces the attribute
        // of the same kind; value text is taken untrimmed.
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
            Node node = nodes.item( i );
            if ( "bean".equals( node.getNodeName() ) )
            {
                value.setBean( parseBean( (Element) node ) );
            }
            else if ( "value".equals( node.getNodeName() ) )
            {
                value.setValue( node.getTextContent() );
            }
            else if ( "ref".equals( node.getNodeName() ) )
            {
                value.setRef( ( (Element) node ).getAttribute( "bean" ) );
            }
        }
        return value;
    }

    /**
     * A System property of the same name wins over the properties files.
     */
    public String resolvePlaceholder( String placeholderName )
    {
        // Null when neither source has the name, which the factory turns into a BeansException.
        return System.getProperty( placeholderName, _properties.getProperty( placeholderName ) );
    }

    public void afterInitialization( Bean bean )
    {
        // Called for every object the factory creates, prototypes and nested beans included, after
        // its properties are set.
        if ( bean.getObject() instanceof ApplicationContextAware )
        {
            ( (ApplicationContextAware) bean.getObject() ).setApplicationContext( this );
        }
    }

    public void setBeanFactory( BeanFactory beanFactory )
    {
        // Setting a factory here skips the listener and resolver wiring that load gives its own
        // factory.
        _beanFactory = beanFactory;
    }

    public BeanFactory getBeanFactory()
    {
        return _beanFactory;
    }

    public <T> T getBean( Class<T> requiredType )
        throws BeansException
    {
        return _beanFactory.getBean( requiredType );
    }

    public <T> Map<String, T> getBeansOfType( Class<T> type )
        throws BeansException
    {
        return _beanFactory.getBeansOfType( type );
    }

    public <T> T getBean( String name, Class<T> requiredType )
        throws BeansException
    {
        return _beanFactory.getBean( name, requiredType );
    }
}
