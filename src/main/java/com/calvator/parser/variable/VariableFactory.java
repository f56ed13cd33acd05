/*
 * Builds Variable objects from the attributes of a variable XML element, read either from a StAX
 * reader or from a SAX attribute set. Both parse methods read varid, classpath (or class, prefixed
 * with '/') and guid. They then ask createObject for an instance of the class that matches the
 * class path, falling back to a plain Variable, and finally set the guid and the type flags taken
 * from attributes whose value is "yes". createObject resolves a path by trying its slash-separated
 * segments from the last one backwards, and records each resolved class in a cache shared by all
 * callers.
 */
package com.calvator.parser.variable;

import com.calvator.nls.NLS;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

/**
 * Variable factory that can initialize the appropriate variable based
 * on a variable set xml element
 */
public abstract class VariableFactory
{
  /**
   * Maps a class path to the Class resolved for it, so a repeated path skips the reflective
   * lookup; being concurrent, it can be shared across threads. Paths that resolve to no class are
   * never stored, so their lookup runs again on every call.
   */
  private static final Map CLASS_CACHE = new ConcurrentHashMap();










  /**
   * Makes a single pass over the attributes by local name. A flag counts only when its value is
   * exactly "yes", so "Yes" or "true" leave it clear. Returns null, after a warning, when varid is
   * missing.
   */
  public static Variable parse( XMLStreamReader reader )
  {
    String  id    = null;
    String  cp    = null;
    String  guid  = null;
    int     flags = 0;

    for( int i = 0, count = reader.getAttributeCount(); i < count; i++ )
    {
      String name = reader.getAttributeLocalName( i );
      if( "varid".equals( name ))
        id = reader.getAttributeValue( i );
      else if( "classpath".equals( name ))
        cp = reader.getAttributeValue( i );
      else if( "guid".equals( name ))
        guid = reader.getAttributeValue( i );
      else if( "yes".equals( reader.getAttributeValue( i )))
      {
        if( "readonly".equals( name ))
          flags |= Variable.TYPEFLAGS_READONLY;
        else if( "constant".equals( name ))
          flags |= Variable.TYPEFLAGS_CONSTANT;
        else if( "nodelete".equals( name ))
          flags |= Variable.TYPEFLAGS_NODELETE;
        else if( "transient".equals( name ))
          flags |= Variable.TYPEFLAGS_TRANSIENT;
        else if( "persistent".equals( name ))
          flags |= Variable.TYPEFLAGS_PERSISTENT;
        else if( "remote".equals( name ))
          flags |= Variable.TYPEFLAGS_REMOTE;
        else if( "globalid".equals( name ))
          flags |= Variable.TYPEFLAGS_GLOBALID;
      }
    }

    if( id == null )
    {
      warn( "Variable section missing \"varid\"", null );
      return null;
    }
    if( cp == null )
    {
      // The class attribute is read with no namespace and becomes a path by prefixing '/', so
      // class="nbFoo" gives "/nbFoo".
      String c = reader.getAttributeValue( null, "class" );
      if( c != null )
        cp = '/' + c;
    }

    // If no class matches, a plain Variable carries the id and path; guid and flags are then set
    // on whichever object resulted.
    Variable retVal = createObject( cp );
    if( retVal != null )
    {
      retVal.setId( id );
      retVal.setClassPath( cp );
    }
    else
      retVal = new Variable( id, cp );

    retVal.setGuid( guid );
    retVal.setTypeFlags( flags );

    return retVal;
  }











  /**
   * Gives the same result as the reader version, but looks each attribute up by name and takes its
   * flags from getTypeFlags(Attributes).
   */
  public static Variable parse( Attributes attrs )
  {
    String id   = attrs.getValue( "varid" );
    String cp   = attrs.getValue( "classpath" );
    String guid = attrs.getValue( "guid" );

    if( id == null )
    {
      warn( "Variable section missing \"varid\"", null );
      return null;
    }
    if( cp == null )
    {
      String c = attrs.getValue( "class" );
      if( c != null )
        cp = '/' + c;
    }

    Variable retVal = createObject( cp );
    if( retVal != null )
    {
      retVal.setId( id );
      retVal.setGuid( guid );
      retVal.setClassPath( cp );
    }
    else
    {
      retVal = new Variable( id, cp );
      retVal.setGuid( guid );
    }

    retVal.setTypeFlags( getTypeFlags( attrs ));

    return retVal;
  }













  /**
   * Returns null for a null or empty path, or when no class matches. Paths under "/nbSensor/" fall
   * back to NbSensor, and that fallback is cached; other paths have a single named special case.
   */
  private static Variable createObject( String cp )
  {
    if( (cp == null) || (cp.length() == 0) )
      return null;

    Class clazz = (Class)CLASS_CACHE.get( cp );
    try
    {
      if( clazz != null )
      {
        // A cached class still yields a new instance per call, through its no-argument
        // constructor.
        return (Variable)clazz.newInstance();
      }

      if( cp.startsWith( "/nbSensor/" ))
      {
        // look for a class for the generic sensors
        clazz = findClass( cp, true );

        if( clazz == null )
        {
          CLASS_CACHE.put( cp, NbSensor.class );
          return new NbSensor();
        }
      }
      else
      {
        clazz = findClass( cp, false );

        if( clazz == null )
        {
          if( "/nbGlobalAlertProfile".equals( cp ))
            clazz = com.calvator.parser.variable.NbAlertProfile.class;
        }
      }

      if( clazz == null )
        return null;

      CLASS_CACHE.put( cp, clazz );
      return (Variable)clazz.newInstance();
    }
    catch( ClassNotFoundException e )
    {
      // normal exception: ignore
      return null;
    }
    catch( IllegalAccessException e )
    {
      // Here clazz holds the class that was found but could not be instantiated.
      warn( NLS.getString( "parser.cannot_access_variable", clazz.getName() ), e );
      return null;
    }
    catch( InstantiationException e )
    {
      warn( NLS.getString( "parser.cannot_create_variable", clazz.getName() ), e );
      return null;
    }
  }













  /**
   * Example: "/nbSensor/nbTempSensor" first tries
   * com.calvator.parser.variable.sensor.NbTempSensor. If that class is absent, the path is cut to
   * "/nbSensor" and NbSensor is tried in the same package; after that the path becomes empty and
   * the method returns null. A path ending in '/' stops the search at once.
   */
  private static Class findClass( String cp, boolean sensor )
    throws ClassNotFoundException, InstantiationException
  {
    String pkg = sensor ? "com.calvator.parser.variable.sensor."
                        : "com.calvator.parser.variable.";
    int lastSlash = cp.lastIndexOf( '/' );
    while( lastSlash > -1 && lastSlash <= cp.length() - 2 )
    {
      try
      {
        return Class.forName( pkg + Character.toUpperCase( cp.charAt( lastSlash + 1 )) +
                              cp.substring( lastSlash + 2 ));
      }
      catch( ClassNotFoundException e )
      {
        // no class for this element: try the parent class path
        cp = cp.substring( 0, lastSlash );
        lastSlash = cp.lastIndexOf( '/' );
      }
    }
    return null;
  }









  /**
   * Each listed attribute whose value is exactly "yes" ORs in its flag; absent or other values add
   * nothing.
   */
  private static int getTypeFlags( Attributes attrs )
  {
    int flags = 0;

    if( "yes".equals( attrs.getValue( "readonly" )))
      flags |= Variable.TYPEFLAGS_READONLY;
    if( "yes".equals( attrs.getValue( "constant" )))
      flags |= Variable.TYPEFLAGS_CONSTANT;
    if( "yes".equals( attrs.getValue( "nodelete" )))
      flags |= Variable.TYPEFLAGS_NODELETE;
    if( "yes".equals( attrs.getValue( "transient" )))
      flags |= Variable.TYPEFLAGS_TRANSIENT;
    if( "yes".equals( attrs.getValue( "persistent" )))
      flags |= Variable.TYPEFLAGS_PERSISTENT;
    if( "yes".equals( attrs.getValue( "remote" )))
      flags |= Variable.TYPEFLAGS_REMOTE;
    if( "yes".equals( attrs.getValue( "globalid" )))
      flags |= Variable.TYPEFLAGS_GLOBALID;

    return flags;
  }







  /**
   * Does the same as the Attributes version, but reads each flag attribute from the reader with no
   * namespace.
   */
  private static int getTypeFlags( XMLStreamReader reader )
  {
    int flags = 0;

    if( "yes".equals( reader.getAttributeValue( null, "readonly" )))
      flags |= Variable.TYPEFLAGS_READONLY;
    if( "yes".equals( reader.getAttributeValue( null, "constant" )))
      flags |= Variable.TYPEFLAGS_CONSTANT;
    if( "yes".equals( reader.getAttributeValue( null, "nodelete" )))
      flags |= Variable.TYPEFLAGS_NODELETE;
    if( "yes".equals( reader.getAttributeValue( null, "transient" )))
      flags |= Variable.TYPEFLAGS_TRANSIENT;
    if( "yes".equals( reader.getAttributeValue( null, "persistent" )))
      flags |= Variable.TYPEFLAGS_PERSISTENT;
    if( "yes".equals( reader.getAttributeValue( null, "remote" )))
      flags |= Variable.TYPEFLAGS_REMOTE;
    if( "yes".equals( reader.getAttributeValue( null, "globalid" )))
      flags |= Variable.TYPEFLAGS_GLOBALID;

    return flags;
  }



  private static void info( String msg )
  {
    Logger.getLogger( VariableFactory.class ).info( msg );
  }



  /**
   * t may be null, as the missing-varid warnings in both parse methods pass it.
   */
  private static void warn( String msg, Throwable t )
  {
    Logger.getLogger( VariableFactory.class ).warn( msg, t );
  }

}
