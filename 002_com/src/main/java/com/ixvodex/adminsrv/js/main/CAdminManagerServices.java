/*
 * Runs lifecycle methods (start, stop, install, uninstall) on the admin server's services, where
 * the only known service type is "js", handled by CAdminServiceRuntime. Requests come in by single
 * id, by action objects, by lists of ids or for all services. The bulk and list forms expand "*"
 * to every id in sAllServicesIds and drop duplicates, then funnel into serviceRunMethod.
 * serviceRunMethod gets the service from createService, which builds it once per type/subtype key
 * and keeps it in the inherited pCacheServices map. Composite operations keep a fixed order: stop
 * before install or uninstall, and start only after install when a restart is asked for.
 */
package com.ixvodex.adminsrv.js.main;

import com.ixvodex.adminsrv.commons.CAdminAbstractManagerServices;
import com.ixvodex.adminsrv.commons.CAdminAbstractService;
import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminProcessorMdl;
import com.ixvodex.adminsrv.commons.CAdminResetVerbs;
import com.ixvodex.adminsrv.commons.CAdminServiceMethod;
import com.ixvodex.adminsrv.commons.EAdminResetVerbId;
import com.ixvodex.adminsrv.js.services.CAdminServiceRuntime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Element;

public class CAdminManagerServices extends CAdminAbstractManagerServices
    {


    /**
     * Type id matched against the lower-cased requested type in createService, and the only entry
     * "*" expands to.
     */
    public static final String SERVICE_JAVASERVER = "js";


    /**
     * Every id that the bulk operations iterate over and that "*" is expanded to; with a single
     * entry, "*" means the js service alone.
     */
    private static final String[] sAllServicesIds = { SERVICE_JAVASERVER };

    /**
     * Returns the static array itself, not a copy, so every caller shares the same instance.
     */
    String[] getServicesIds()
        {
        return sAllServicesIds;
        }

    @Override
    protected int getNbServicesIds()
        {
        return sAllServicesIds.length;
        }

    /**
     * Index-based view of sAllServicesIds for the base class; aIdx must lie in
     * 0..getNbServicesIds()-1 or the array access throws.
     */
    @Override
    protected String getServicesIds(int aIdx)
        {
        return sAllServicesIds[ aIdx ];
        }

    public CAdminManagerServices( CAdminContext aEnv ) throws Exception
        {
        // Passes the manager id "mgrservices" to the base class; getID() later logs this value.
        super( aEnv,
               "mgrservices" );
        }

    /**
     * Returns the service cached under "type/subtype", building it on a cache miss. For example,
     * type "JS" with subtype "web" gives key "JS/web" and still matches the js branch, while
     * "js"/"web" gets key "js/web" and thus a second instance; a null subtype yields the key
     * "js/null" through string concatenation.
     */
    @Override
    protected CAdminAbstractService createService(
                                                   String aType,
                                                   String aSubType ) throws Exception
        {
        CAdminAbstractService wResult;
        String wID;

        // aType must be non-null because toLowerCase is called on it next; aSubType may be null
        // since it is only concatenated.
        CAdminError.assertNotNull( aType );

        // the service type is compared in lower case, the cache key keeps the given case
        String wType = aType.toLowerCase();
        wID = aType + '/' + aSubType;

        wResult = pCacheServices.get( wID );
        if( wResult == null )
            {

            // The configuration is checked only on a cache miss, so a service already cached is
            // returned without consulting the configuration again.
            if( getAwisConfig() == null )
                CAdminError.errPost( "cfg.srvc.noconfig",
                                     wID );

            // Each newly created service gets its own processor model built from the configuration
            // current at creation time.
            CAdminProcessorMdl wAdminProcessorMdl = new CAdminProcessorMdl( getContext(),
                                                                            getAwisConfig() );
            if( wType.equals( SERVICE_JAVASERVER ) )
                wResult = new CAdminServiceRuntime( getContext(),
                                                    this,
                                                    wAdminProcessorMdl );
            else
                CAdminError.errPost( "req.badservice",
                                     wType );

            pCacheServices.put( wID,
                                wResult );
            }

        return wResult;
        }

    /**
     * Narrows the base-class configuration to the JS configuration type that createService hands
     * to the processor model.
     */
    public CAdminConfigJS getAwisConfig() throws Exception
        {
        return (CAdminConfigJS)getAdminConfig();
        }

    @Override
    protected CAdminConfig getAdminConfig() throws Exception
        {
        // Looks up the configuration manager through the context on every call; nothing is cached
        // here.
        return( (CAdminManagerConfig)getContext().getListOfManager().getManager( CAdminManagerConfig.class ) ).getConfig( false );
        }

    @Override
    public void mgrGetInfo(
                            String aProfileId,
                            Element aElmt ) throws Exception
        {
        // Only logs the manager id as a step; no information is written into aElmt.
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

        // Only the SERVICES reset verb has an effect here, and it stops and then uninstalls every
        // known service.
        if( aListOfResetVerb.containsVerb( EAdminResetVerbId.SERVICES ) )
            servicesUninstallAll();

        logEndStep();
        }

    /**
     * aID is split into type and subtype by CAdminServiceMethod. The service is stopped first, so
     * install runs on a stopped service; a stop failure is only logged, so install still proceeds,
     * and an install failure is reported before any restart.
     */
    public void serviceInstall(
            String aID,
            String aParam,
            boolean aRestart ) throws Exception
        {
        logBeginStep( "Install service" );

        logWriteDescr( "serviceId",
                       aID );

        logWriteDescr( "Restart",
                       aRestart );

        serviceStop( aID,
                     aParam );

        serviceRunMethodById( aID,
                        "install",
                        aParam );

        if( aRestart )
            serviceStart( aID,
                          aParam );
        logEndStep();
        }

    /**
     * Stops and then starts one service with the same parameter; a failing stop is only logged, so
     * the start is still attempted.
     */
    public void serviceRestart(
            String aID,
            String aParam ) throws Exception
        {
        logBeginStep( "Resart service" );

        logWriteDescr( "serviceId",
                       aID );

        serviceStop( aID,
                     aParam );

        serviceStart( aID,
                      aParam );
        logEndStep();
        }

    /**
     * Unpacks an action object into type, subtype, method name and parameters for the string-based
     * overload.
     */
    public void serviceRunMethod( CAdminServiceMethod aSrvcAct ) throws Exception
        {
        serviceRunMethod( aSrvcAct.getType(),
                          aSrvcAct.getSubType(),
                          aSrvcAct.getMethod().getMethodName(),
                          aSrvcAct.getParams() );
        }

    /**
     * With type "*" the subtype is ignored and the method runs on every id in sAllServicesIds.
     * Otherwise the method name is compared in lower case, so "Start" behaves like "start", and a
     * name outside start, stop, install and uninstall is reported as cfg.srvc.unknowmethod with
     * the id from CAdminServiceMethod.buildID.
     */
    public void serviceRunMethod(
            String aType,
            String aSubType,
            String aMethod,
            String aParams ) throws Exception
        {
        // aType must be non-null; the "*" test dereferences it.
        if( aType.equals( "*" ) )
            {
            logBeginStep( "Run method=" + aMethod
                    + " - Type service=" + "*"
                    + " --> run all services" );

            servicesRunMethodAll( aMethod,
                                  aParams );
            logEndStep();
            }
        else
            {
            logBeginStep( "Run method='" + aMethod
                   + "' - Type='" + aType
                   + "' - Subtype='" + aSubType
                   + "' - Params='" + aParams + "'" );

            CAdminAbstractService wSrvc = createService( aType,
                                                         aSubType );
            if( wSrvc != null )
                {
                boolean wRetour;
                // Only the comparison uses the lower-cased name; the unknown-method report keeps
                // the caller's spelling.
                String wMeth = aMethod.toLowerCase();
                String wError;

                if( wMeth.equals( "start" ) )
                    {
                    // A failed start is reported through CAdminError.errPost with the last
                    // command's standard error output. The error text is empty when the service
                    // recorded no command, and null parameters appear as the text "null".
                    wRetour = wSrvc.start( aParams );
                    if( ! wRetour )
                        {
                        logWrite( "Error in exec method='" + wMeth + "' : => STOP" );
                        wError = wSrvc.haslastCmd() ? wSrvc.getlastCmd().getRunStdOutputErr() : "";
                        String wParams = aParams == null ? "null" : aParams;
                        CAdminError.errPost( getContext().getResources(),
                                             "cfg.shell.runerr",
                                             wMeth,
                                             wParams,
                                             wError );
                        }
                    }
                else
                    if( wMeth.equals( "stop" ) )
                        {
                        // Stop failures are only logged, so a stop sequence such as the one in
                        // serviceInstall or servicesUninstallAll goes on to its next step.
                        wRetour = wSrvc.stop( aParams );
                        if( ! wRetour )
                            {
                            logWrite( "Error in exec method='" + wMeth + "' : read StdErr !" );
                            }
                        }
                    else
                        if( wMeth.equals( "uninstall" ) )
                            {
                            // Like stop, an uninstall failure is only logged and not reported as
                            // an error.
                            wRetour = wSrvc.uninstall( aParams );
                            if( ! wRetour )
                                {
                                logWrite( "Error in exec method='" + wMeth + "' : read StdErr !" );
                                }
                            }
                        else
                            if( wMeth.equals( "install" ) )
                                {
                                // Install failures are reported the same way as start failures,
                                // with the command's standard error output attached.
                                wRetour = wSrvc.install( aParams );
                                if( ! wRetour )
                                    {
                                    logWrite( "Error in exec method='" + wMeth + "' : => STOP" );
                                    wError = wSrvc.haslastCmd() ? wSrvc.getlastCmd().getRunStdOutputErr() : "";
                                    String wParams = aParams == null ? "null" : aParams;
                                    CAdminError.errPost( getContext().getResources(),
                                                         "cfg.shell.runerr",
                                                         wMeth,
                                                         wParams,
                                                         wError );
                                    }
                                }
                            else
                                CAdminError.errPost( "cfg.srvc.unknowmethod",
                                                     aMethod,
                                                     CAdminServiceMethod.buildID( aType,
                                                                                  aSubType ) );
                }
            else
                logWrite("Can't create service - Method not run");

            logEndStep();
            }
        }
    public void serviceRunMethodById(
            String aID,
            String aMethod,
            String aParams ) throws Exception
        {
        // aID is split into type and subtype by CAdminServiceMethod before dispatching to
        // serviceRunMethod.
        serviceRunMethod( CAdminServiceMethod.idToType( aID ),
                          CAdminServiceMethod.idToSubType( aID ),
                          aMethod,
                          aParams );
        }
    public void servicesInstallAll(
                                    boolean aRestart ) throws Exception
        {
        // Stops all services, installs them all with null parameters, and starts them all only
        // when aRestart is true.
        logBeginStep( "Install all services - Restart=" + aRestart );

        servicesStopAll();

        servicesRunMethodAll( "install",
                              null );

        if( aRestart )
            servicesStartAll();

        logEndStep();
        }

    public void servicesRestartAll() throws Exception
        {
        // Stops every service before starting any of them, rather than restarting them one by one.
        logBeginStep( "Resart all services" );

        servicesStopAll();

        servicesStartAll();

        logEndStep();
        }

    public void servicesRunMethodAll(
                                      String aMethod,
                                      String aParams ) throws Exception
        {
        // Runs in array order; an exception from one service propagates and leaves the later ids
        // unprocessed.
        for( int wI=0; wI < sAllServicesIds.length; wI++ )
            {
            serviceRunMethodById( sAllServicesIds[ wI ],
                                  aMethod,
                                  aParams );
            }

        }

    /**
     * Builds an ordered, duplicate-free action list before running anything. Only the first "*"
     * action is expanded, into one action per service id with its subtype, method and params, and
     * any later "*" action is skipped even if it names another method. For example, [*:stop,
     * js/x:start, *:start] runs a js stop and then js/x start, and the second "*" is ignored.
     */
    public void servicesRunMethodByActions( Collection<CAdminServiceMethod> aListActions ) throws Exception
        {
        boolean wAll = false;
        ArrayList<CAdminServiceMethod> wChecked = new ArrayList<CAdminServiceMethod>();
        Iterator<CAdminServiceMethod> wIt = aListActions.iterator();

        while( wIt.hasNext() )
            {
            CAdminServiceMethod wAct = wIt.next();
            if( wAct.getType().equals( "*" ) )
                {
                if( ! wAll )
                    {
                    wAll = true;
                    for( int wI=0; wI < sAllServicesIds.length; wI++ )
                        {
                        CAdminServiceMethod wNewAct = new CAdminServiceMethod( sAllServicesIds[ wI ],
                                                                               wAct.getSubType(),
                                                                               wAct.getMethod(),
                                                                               wAct.getParams() );
                        // Duplicate detection relies on CAdminServiceMethod.equals, both for
                        // expanded actions and for explicit ones.
                        if( wChecked.contains( wNewAct ) == false )
                            wChecked.add( wNewAct );
                        }
                    }
                }
            else
                if( wChecked.contains( wAct ) == false )
                    wChecked.add( wAct );
            }

        // Execution starts only after the whole list is resolved, so actions run in
        // first-appearance order.
        wIt = wChecked.iterator();
        while( wIt.hasNext() )
            serviceRunMethod( wIt.next() );
        }

    public void servicesRunMethodByIds( Collection<String> aListIds,
                                         String aMethod,
                                         String aParams ) throws Exception
        {
        // Same resolution as servicesRunMethodByActions but for plain ids sharing one method and
        // parameter; for example, ["js", "*", "js"] resolves to ["js"], which runs once.
        boolean wAll = false;
        ArrayList<String> wChecked = new ArrayList<String>();
        Iterator<String> wIt = aListIds.iterator();

        while( wIt.hasNext() )
            {
            String wId = wIt.next();

            // Ids must be non-null; a null element fails on this equals call.
            if( wId.equals( "*" ) )
                {
                if( ! wAll )
                    {
                    wAll = true;
                    for( int wI=0; wI < sAllServicesIds.length; wI++ )
                        {
                        if( wChecked.contains( sAllServicesIds[ wI ] ) == false )
                            wChecked.add( sAllServicesIds[ wI ] );
                        }
                    }
                }
            else
                if( wChecked.contains( wId ) == false )
                    wChecked.add( wId );
            }

        wIt = wChecked.iterator();
        while( wIt.hasNext() )
            serviceRunMethodById( wIt.next(),
                                  aMethod,
                                  aParams );
        }

    public void servicesStartAll() throws Exception
        {
        // Starts every known service with null parameters; a failed start is reported through
        // CAdminError.errPost.
        logBeginStep( "Start all services" );
        servicesRunMethodAll( "start",
                              null );
        logEndStep();
        }

    public void servicesStopAll() throws Exception
        {
        // Stops every known service with null parameters; failures are only logged.
        logBeginStep( "Stop all services" );
        servicesRunMethodAll( "stop",
                              null );
        logEndStep();
        }

    public void serviceStart(
                              String aID,
                              String aParam ) throws Exception
        {
        // Single-service start wrapped in its own log step; aID is split into type and subtype
        // downstream.
        logBeginStep( "Start service id=" + aID );
        serviceRunMethodById( aID,
                              "start",
                              aParam );
        logEndStep();
        }

    public void serviceStop(
                             String aID,
                             String aParam) throws Exception
        {
        // Single-service stop wrapped in its own log step; used before install and restart.
        logBeginStep( "Stop service id=" + aID );
        serviceRunMethodById( aID,
                              "stop",
                              aParam );
        logEndStep();
        }

    public void servicesUninstallAll() throws Exception
        {
        // Stops everything first so that uninstall never runs on a service this sequence left
        // running.
        logBeginStep( "Uninstall all services" );

        servicesStopAll();

        servicesRunMethodAll( "uninstall",
                              null );
        logEndStep();
        }
    }
