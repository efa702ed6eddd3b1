/*
 * Processes the configuration targets with ids "mdl", "osgiconfig" and "wrapperconf" by id, and
 * resets the "mdl" target on request. Each target object is built on first use and cached in
 * pCacheTargets. process accepts a single id, a collection or "*", where "*" and processAll follow
 * the fixed order of sAllTargetIds. Each target's process call receives the JS configuration
 * fetched from the configuration manager at that moment. mgrResetConfig acts only when the MODELS
 * reset verb is present, and then unprocesses the "mdl" target alone.
 */
package com.ixvodex.adminsrv.js.main;

import com.ixvodex.adminsrv.commons.CAdminAbstractManager;
import com.ixvodex.adminsrv.commons.CAdminAbstractTarget;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;
import com.ixvodex.adminsrv.commons.CAdminResetVerbs;
import com.ixvodex.adminsrv.commons.CAdminTargetMdl;
import com.ixvodex.adminsrv.commons.EAdminResetVerbId;
import com.ixvodex.adminsrv.js.targets.CAdminTargetOsgiConfig;
import com.ixvodex.adminsrv.js.targets.CAdminTargetWrapperConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * pCacheTargets is keyed by the id exactly as passed, while createTarget matches ids ignoring
 * case, so "MDL" and "mdl" each get their own cached instance.
 */
public class CAdminManagerTargets extends CAdminAbstractManager
    {
    //--------------------------------------------------------------------------

    private HashMap<String, CAdminAbstractTarget> pCacheTargets = new HashMap<String, CAdminAbstractTarget>( 10 );

    //--------------------------------------------------------------------------

    public static final String TARGET_OSGICONFIG = "osgiconfig";
    /**
     * Together with "mdl", these ids form sAllTargetIds in the order mdl, osgiconfig, wrapperconf,
     * which processAll and "*" follow.
     */
    public static final String TARGET_WRAPPERCONFIG = "wrapperconf";

    //--------------------------------------------------------------------------

    private static final String[] sAllTargetIds = { "mdl",
                                                    TARGET_OSGICONFIG,
                                                    TARGET_WRAPPERCONFIG };
    //--------------------------------------------------------------------------

    public CAdminManagerTargets( CAdminContext aEnv ) throws Exception
        {
        // Passes the manager id "mgrtargets" to the base class; getID() later logs this value.
        super( aEnv,
               "mgrtargets" );
        }
    //--------------------------------------------------------------------------

    @Override
    public void mgrGetInfo(
                            String aProfileId,
                            Element aElmt ) throws Exception
        {
        // Only logs the manager id as a step; nothing is written into aElmt.
        logBeginStep( "mgrGetInfo" );

        logWriteDescr( "mgrId",
                       getID() );

        logEndStep();
        }

    @Override
    public void mgrResetConfig(
                                String aProfileId,
                                CAdminResetVerbs aListOfResetVerb ) throws Exception
        {
        logBeginStep( "mgrResetConfig" );

        logWriteDescr( "mgrId",
                       getID() );

        logWriteDescr( "ListOfResetVerb",
                       aListOfResetVerb.toStringDescr() );

        // Only the MODELS verb triggers a reset, and the verb object itself is handed to the "mdl"
        // target.
        if( aListOfResetVerb.containsVerb( EAdminResetVerbId.MODELS ) )
            unProcess( "mdl",
                       aListOfResetVerb.getVerb( EAdminResetVerbId.MODELS ) );
        logEndStep();
        }

    //--------------------------------------------------------------------------
    public void unProcess(
            String aId,
            CAdminResetVerb aResetVerb ) throws Exception
        {
        // Builds or reuses the target through createTarget, where an unknown id is reported as
        // req.badtarget, then passes the reset verb to that target. aResetVerb must be non-null
        // because its id is logged first.
        logBeginStep( "Unprocess target" );
        logWriteDescr( "targetId",
                       aId );

        logWriteDescr( "ResetVerb",
                       aResetVerb.getId().getLib() );

        CAdminAbstractTarget wTarg = createTarget( aId );
        if( wTarg != null )
            {
            //Passage des RESET VERBS
            wTarg.unProcess( aResetVerb );
            }

        logEndStep();
        }

    /**
     * The three factory methods are called only from createTarget, so each runs once per distinct
     * cache key.
     */
    private CAdminTargetMdl createTargetMdl() throws Exception
        {
        return new CAdminTargetMdl( getContext(),
                                    this );
        }

    private CAdminTargetOsgiConfig createTargetOsgiConfig() throws Exception
        {
        return new CAdminTargetOsgiConfig( getContext(),
                                          this );
        }
 
    private CAdminTargetWrapperConfig createTargetWrapperConfig() throws Exception
        {
        return new CAdminTargetWrapperConfig( getContext(),
                                              this );
        }

    public void processAll() throws Exception
        {
        logBeginStep( "Process all targets" );

        // Runs in the order of sAllTargetIds; an exception from one target leaves the later ones
        // unprocessed.
        for( int wI=0; wI<sAllTargetIds.length; wI++ )
            process( sAllTargetIds[ wI ] );

        logEndStep();
        }

    public void process( Collection<String> aListIds ) throws Exception
        {
        logBeginStep( "Process targets by ID" );

        // A null or empty collection is only logged, and no target is processed.
        if( (aListIds==null) || (aListIds.size()==0) )
            logWrite( "No target (file configuration) processed - NbTargets=0" );
        else
            {
            // Ids are expanded and deduplicated before processing, so each distinct id is
            // processed once per call.
            Iterator <String>wIt = resolveIds( aListIds ).iterator();
            while( wIt.hasNext() )
                process( wIt.next() );
            }

        logEndStep();
        }

    public void process( String aId ) throws Exception
        {
        logBeginStep( "Process target" );
        logWriteDescr( "targetId",
                       aId );
        // A null id is only logged; "*" delegates to processAll, and any other id goes to its
        // cached target with a freshly fetched configuration.
        if( aId!=null )
            {
            if( aId.equals( "*" ) )
                {
                processAll();
                }
            else
                {
                CAdminAbstractTarget wTarg = createTarget( aId );
                if( wTarg != null )
                    wTarg.process( getConfig() );
                }
            }

        logEndStep();
        }

    public void processMdls() throws Exception
        {
        // Shortcut for processing the model target alone.
        process( "mdl" );
        }

    public void processOsgiConfig() throws Exception
        {
        // Shortcut for processing the "osgiconfig" target alone.
        process( TARGET_OSGICONFIG );
        }    
  
    /**
     * Only the first "*" is expanded, and duplicates are dropped by exact, case-sensitive match.
     * For example, ["osgiconfig", "*", "mdl"] resolves to ["osgiconfig", "mdl", "wrapperconf"]. A
     * null element fails on the equals call.
     */
    private Collection<String> resolveIds(Collection<String> aListIds )
        {
        boolean wAll = false;
        ArrayList<String> wResult = new ArrayList<String>();
        Iterator<String> wIt = aListIds.iterator();

        while( wIt.hasNext() )
            {
            String wId = wIt.next();

            if( wId.equals( "*" ) )
                {
                if( ! wAll )
                    {
                    wAll = true;
                    for( int wI=0; wI < sAllTargetIds.length; wI++ )
                        {
                        if( wResult.contains( sAllTargetIds[ wI ] ) == false )
                            wResult.add( sAllTargetIds[ wI ] );
                        }
                    }
                }
            else
                if( wResult.contains( wId ) == false )
                    wResult.add( wId );
            }

        return wResult;
        }

    //--------------------------------------------------------------------------
    public void setInstall() throws Exception
        {
        // Only opens and closes a log step; no target is touched.
        logBeginStep( "mgrTargets setInstall" );

        logEndStep();
        }
    //--------------------------------------------------------------------------
    private CAdminConfigJS getConfig() throws Exception
        {
        // Looks up the configuration manager through the context on every call, so each process
        // call sees the current configuration.
        return ((CAdminManagerConfig)getContext().getListOfManager().getManager( CAdminManagerConfig.class) ).getConfig( false );
        }
    //--------------------------------------------------------------------------

    private CAdminAbstractTarget createTarget( String aId ) throws Exception
        {
        // Ids are matched ignoring case against the three known kinds; any other id is reported as
        // req.badtarget.
        CAdminAbstractTarget wTarget = pCacheTargets.get( aId );
        if( wTarget == null )
            {
            if( aId.equalsIgnoreCase( "mdl" ) )
                wTarget = createTargetMdl();
            else
                if( aId.equalsIgnoreCase( TARGET_OSGICONFIG ) )
                   wTarget = createTargetOsgiConfig();
                else
                   if( aId.equalsIgnoreCase( TARGET_WRAPPERCONFIG ) )
                     wTarget = createTargetWrapperConfig();
                else
                    CAdminError.errPost( "req.badtarget",
                                         aId );
            // The entry is stored under the id as given, so a later request with identical case
            // reuses this target.
            pCacheTargets.put( aId,
                               wTarget );
            }
        return wTarget;
        }
    }
