package com.renmezo.springframework.beans.factory;

import com.renmezo.springframework.beans.BeansException;

import java.util.Map;

/**
 * Lookup contract for beans by name, by type, or both. Java picks fixed-arity overloads before the
 * varargs one: getBean(name) alone resolves to getBean(String), and getBean(name, SomeType.class)
 * resolves to the Class overload. Only other arguments reach getBean(String, Object...). Creation
 * arguments that are a single Class object therefore need an explicit Object[] wrapper.
 * containsBean and getAliases are the only methods here that declare no BeansException.
 * isTypeMatch takes a raw Class, so its targetType gets no generic checking, unlike the typed
 * getBean overloads, whose result needs no cast.
 */
public interface BeanFactory {

    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    /**
     * Prefix used to dereference a factory bean.
     */
    String FACTORY_BEAN_PREFIX = "&";


    //---------------------------------------------------------------------
    // BeanFactory methods
    //---------------------------------------------------------------------

    /**
     * Return an instance of the specified bean.
     * @param name the name of the bean to retrieve
     * @return an instance of the bean
     * @throws BeansException if the bean could not be created
     */
    Object getBean(String name) throws BeansException;

    /**
     * Return an instance of the specified bean.
     * @param name the name of the bean to retrieve
     * @param args arguments to use when creating a bean instance
     * @return an instance of the bean
     * @throws BeansException if the bean could not be created
     */
    Object getBean(String name, Object... args) throws BeansException;

    /**
     * Return the bean instance that matches the given object type.
     * @param requiredType type the bean must match; can be an interface or superclass
     * @return an instance of the bean matching the required type
     * @throws BeansException if the bean could not be created
     */
    <T> T getBean(Class<T> requiredType) throws BeansException;

    /**
     * Return an instance of the specified bean.
     * @param name the name of the bean to retrieve
     * @param requiredType type the bean must match; can be an interface or superclass
     * @return an instance of the bean
     * @throws BeansException if the bean could not be created
     */
    <T> T getBean(String name, Class<T> requiredType) throws BeansException;

    /**
     * Return the bean instances that match the given object type.
     * @param type the class or interface to match
     * @return the beans matching the required type
     * @throws BeansException if a bean could not be created
     */
    <T> Map<String, T> getBeansOfType(Class<T> type) throws BeansException;

    /**
     * Does this bean factory contain a bean with the given name?
     * @param name the name of the bean to query
     * @return whether a bean with the given name is defined
     */
    boolean containsBean(String name);

    /**
     * Is this bean a shared singleton?
     * @param name the name of the bean to query
     * @return whether this bean corresponds to a singleton instance
     * @throws BeansException if the bean could not be created
     */
    boolean isSingleton(String name) throws BeansException;

    /**
     * Is this bean a prototype?
     * @param name the name of the bean to query
     * @return whether this bean will always deliver independent instances
     */
    boolean isPrototype(String name) throws BeansException;

    /**
     * Check whether the bean with the given name matches the specified type.
     * @param name the name of the bean to query
     * @param targetType the type to match against
     * @return whether the bean type matches
     */
    boolean isTypeMatch(String name, Class targetType) throws BeansException;

    /**
     * Return the type of the bean with the given name.
     * @param name the name of the bean to query
     * @return the type of the bean
     */
    Class<?> getType(String name) throws BeansException;

    /**
     * Return the aliases for the given bean name.
     * @param name the bean name to check for aliases
     * @return the aliases
     */
    String[] getAliases(String name);

}
