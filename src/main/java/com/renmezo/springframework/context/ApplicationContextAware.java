package com.renmezo.springframework.context;

/**
 * implementation of applicationcontextaware have a dependency on context and can use ApplicationContext programmatically
 */
public interface ApplicationContextAware {

    /**
     * The only way this interface passes the context to an implementation.
     */
    void setApplicationContext(ApplicationContext applicationContext);
}
