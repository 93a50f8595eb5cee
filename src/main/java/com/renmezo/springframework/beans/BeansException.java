package com.renmezo.springframework.beans;

/**
 * Thrown when a bean can't be found, made or matched to the required type.
 */
public class BeansException
    extends RuntimeException
{

    public BeansException( String message )
    {
        super( message );
    }

    public BeansException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
