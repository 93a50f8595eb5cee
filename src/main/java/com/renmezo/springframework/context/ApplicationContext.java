/*
 * Declares a context that holds a bean factory and looks beans up by type, by name and type, or
 * collects every bean of a type into a map keyed by name.
 */
package com.renmezo.springframework.context;

import com.renmezo.springframework.beans.BeansException;
import com.renmezo.springframework.beans.factory.BeanFactory;

import java.util.Map;

public interface ApplicationContext {

    void setBeanFactory(BeanFactory beanFactory);

    BeanFactory getBeanFactory();

    <T> T getBean(Class<T> requiredType)throws BeansException;

    <T> Map<String, T> getBeansOfType(Class<T> type) throws BeansException;

    public <T> T getBean(String name, Class<T> requiredType) throws  BeansException;

}
