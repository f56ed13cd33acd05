/*
 * Checked exception carrying just a message; cache frame lookups throw it.
 */
package com.calvator.movie;

public class NotInCacheException extends Exception 
{
  public NotInCacheException( String msg )
  {
  	super( msg );
  }
}
