/*
 * Decides, resource by resource, what must happen on the target side of a synchronisation and
 * carries it out. resolveConflictsWithDigest walks the source sync states, compares each with the
 * target's state and with both digests, and queues a create, update or delete call on the pool
 * thread manager built in the constructor. It then runs and joins those calls, and buildResponse
 * turns each call's results into entries of the response feed, recording the entries that
 * succeeded together with their sync state. Callers read those records through
 * getSyncStateToUpdate once resolveConflictsWithDigest has returned.
 */
package com.zenvonor.x3.sdata.synchro.handler;

import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.sdata.synchro.tracking.CASyncTracker;
import com.zenvonor.x3.sdata.synchro.util.CSyncAdapter;
import com.zenvonor.x3.shared.bundles.CHandlerPoolThreadManager;
import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.IMainContext;
import com.zenvonor.x3.shared.sdata.exception.CXSDataCrudtException;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigest;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncState;
import com.zenvonor.x3.shared.sdata.request.CResourceRequestUpdateSync;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CFeedContainer;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncEntry;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncFeed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CSyncConflictsHandler {


    /**
     * The request's adapter, cast to CSyncAdapter in the constructor; the cast fails for any other
     * adapter type.
     */
    private final CSyncAdapter       pAdapter;

    private final IProviderContext   pContext;

    private final IRequest           pRequest;

    private final CSyncFeed          pSourceFeed;

    /**
     * Response feed that buildResponse fills and resolveConflictsWithDigest returns.
     */
    private final CSyncFeed          wFeedResponse;

    /**
     * Collects the adapter calls queued by the create, update and delete helpers and holds each
     * thread's results until buildResponse reads them.
     */
    private final CHandlerPoolThreadManager wPoolThreadManager;

    private final ITracer            pTracer;

    /**
     * Receives the phase and progress text while conflicts are resolved.
     */
    private final CASyncTracker      pTracker;

    /**
     * Entries whose write succeeded, keyed by UUID; being a Hashtable it rejects null keys or
     * values.
     */
    private final Map<String, CSyncEntry> aSyncStateListToUpdate;

    /**
     * The tracer comes from the X3 context, so that context has to be available when the handler
     * is built.
     */
    public CSyncConflictsHandler(final IRequest pRequest, final CSyncFeed pSourceFeed, final CASyncTracker pTracker)
            throws CXSDataException {
        this.pRequest = pRequest;
        this.pSourceFeed = pSourceFeed;
        this.pAdapter = (CSyncAdapter) pRequest.getAdapter();
        this.pContext = pRequest.getProviderContext();
        //Create feed response and add 
        this.wFeedResponse = new CSyncFeed(pRequest.getAdapter().getSchema(), pRequest);
        // Gives the response feed its Atom elements, with the current end point followed by the
        // resource kind as its address.
        CFeedContainer.fillFeedAtomElements(pRequest, pRequest.getCurrentEndPoint() + pRequest.getResourceKind(),
                this.wFeedResponse);

        // The pool is set up for the adapter's application name and pool alias.
        this.wPoolThreadManager = new CHandlerPoolThreadManager(this.pAdapter.getApplicationName(),
                this.pAdapter.getPoolAlias());
        //Create tracer
        this.pTracer = this.getX3Context().getTracer();
        this.pTracker = pTracker;

        this.aSyncStateListToUpdate = new Hashtable<String, CSyncEntry>();
    }


    /**
     * A second success for the same UUID overwrites the first record.
     */
    private void addSyncStateToUpdate(final String aUuid, final CSyncEntry aSyncEntry) {
        this.aSyncStateListToUpdate.put(aUuid, aSyncEntry);
    }


    /**
     * Reads every pool thread's results in thread order and adds one response entry per usable
     * result. A plain CSDataEntry is first wrapped in a CSyncEntry, exceptions become error
     * entries, and objects of any other type are skipped.
     */
    private void buildResponse() {
        for (int i = 0; i < this.wPoolThreadManager.getListOfThread().size(); i++) {
            final List<Object> wObjects = this.wPoolThreadManager.getListOfThread().get(i)
                    .getResult();
            // A thread with no result list, or an empty one, adds nothing.
            if ( (wObjects != null) && (wObjects.size() != 0) ) {
                for (final Object wResult : wObjects) {
                    // a written entry (the contract's) answers as a sync entry
                    Object wEntry = wResult;
                    // A failing wrap keeps the exception as the result, so it is reported like a
                    // failed call.
                    if ( wResult instanceof CSDataEntry && !(wResult instanceof CSyncEntry) ) {
                        try {
                            // The wrapped entry is bound to this handler's request.
                            wEntry = new CSyncEntry((CSDataEntry) wResult);
                            ((CSyncEntry) wEntry).setRequest(this.getRequest());
                        } catch (final Exception e) {
                            wEntry = e;
                        }
                    }
                    if ( wEntry instanceof Exception ) {
                        try {
                            // Error entry: the exception's own diagnoses for a CXSDataException,
                            // otherwise a single FATAL application diagnosis carrying the stack
                            // trace and status 500.
                            final CSyncEntry wentry = new CSyncEntry(this.getAdapter().getSchema());
                            wentry.setRequest(this.getRequest());
                            List<CDiagnosis> wDiag = new ArrayList<CDiagnosis>();
                            if ( wEntry instanceof CXSDataException ) {
                                wDiag = ((CXSDataException) wEntry).getListDiagnosis();
                            } else {
                                final CDiagnosis wDiag1 = new CDiagnosis();
                                wDiag1.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
                                wDiag1.setSeverity(CDiagnosisDefs.ESeverity.FATAL.toString());
                                wDiag1.setStackTrace((Exception) wEntry);
                                wDiag1.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
                                wDiag.add(wDiag1);
                            }
                            // The CRUD letter picks the HTTP method: C gives POST, D DELETE, U PUT
                            // and R GET; any other letter leaves the method unset.
                            if ( wEntry instanceof CXSDataCrudtException ) {
                                EHttpMethod action = null;
                                if ( ((CXSDataCrudtException) wEntry).getAction().equals("C") ) {
                                    action = EHttpMethod.POST;
                                } else if ( ((CXSDataCrudtException) wEntry).getAction().equals("D") ) {
                                    action = EHttpMethod.DELETE;
                                } else if ( ((CXSDataCrudtException) wEntry).getAction().equals("U") ) {
                                    action = EHttpMethod.PUT;
                                } else if ( ((CXSDataCrudtException) wEntry).getAction().equals("R") ) {
                                    action = EHttpMethod.GET;
                                }
                                if ( action != null ) {
                                    wentry.setHttpMethod(action);
                                }
                            }
                            // Status 500 and message KO are set the same way whatever the
                            // exception type.
                            wentry.setHttpStatus(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
                            wentry.setHttpMessage("KO");
                            wentry.setDiagnosis(wDiag);
                            this.wFeedResponse.getEntries().add(wentry);
                        } catch (final Exception e) {
                            // When building the error entry itself fails, the failure is only
                            // printed and this result adds nothing to the response.
                            e.printStackTrace();
                        }
                    } else {
                        if ( wEntry instanceof CSyncEntry ) {
                            // The entry goes into the response before its diagnoses are checked,
                            // so a diagnosis added in the catch below still appears there.
                            this.wFeedResponse.getEntries().add((CSyncEntry) wEntry);
                            //add state to list to change only if created/updated wihtout error
                            boolean hasFailed = false;
                            // Any ERROR or FATAL diagnosis marks the write as failed; diagnoses of
                            // any other severity do not.
                            if ( ((CSyncEntry) wEntry).getDiagnosis().size() != 0 ) {
                                for (final CDiagnosis wItem : ((CSyncEntry) wEntry).getDiagnosis()) {
                                    if ( wItem.getSeverity().equals(CDiagnosisDefs.ESeverity.ERROR.toString())
                                            || wItem.getSeverity().equals(CDiagnosisDefs.ESeverity.FATAL.toString()) ) {
                                        hasFailed = true;
                                    }
                                }
                            }
                            // For a successful write, the source entry with the same UUID supplies
                            // the sync state, its action is set to U and the pair is recorded;
                            // when the source feed has no entry for that UUID nothing is recorded.
                            if ( !hasFailed ) {
                                try {
                                    final String wUuid = ((CSyncEntry) wEntry).getUuid();
                                    final CSyncEntry wEntryS = (CSyncEntry) this.pSourceFeed.getEntry(wUuid);
                                    if ( wEntryS != null ) {
                                        final ISyncState wSyncState = wEntryS.getSyncState();
                                        wSyncState.setAction("U");
                                        ((CSyncEntry) wEntry).setSyncState(wSyncState);
                                        this.addSyncStateToUpdate(wUuid, (CSyncEntry) wEntry);
                                    }
                                } catch (final Exception e) {
                                    // A lookup failure is attached to the entry as a diagnosis:
                                    // the first diagnosis of a CXSDataException, or else a new
                                    // ERROR application diagnosis with the message and stack
                                    // trace.
                                    if ( e instanceof CXSDataException ) {
                                        ((CSyncEntry) wEntry).getDiagnosis().add(
                                                ((CXSDataException) e).getListDiagnosis().get(0));
                                    } else {
                                        final CDiagnosis diag = new CDiagnosis();
                                        diag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
                                        diag.setMessage(e.getMessage());
                                        diag.setStackTrace(e);
                                        diag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
                                        diag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
                                        ((CSyncEntry) wEntry).getDiagnosis().add(diag);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides without digests. On the same end point the larger tick wins: source tick 7 against
     * target tick 5 returns the source state, meaning update, while 5 against 5 or 5 against 7
     * returns the target state, meaning no action. Different end points return null, which sends
     * the caller on to the digest steps.
     */
    private ISyncState compareResources(final ISyncState aSourceSyncState, final ISyncState aTargetSyncState) {
        //if both are same endPoints
        if ( aSourceSyncState.getEndPoint().equals(aTargetSyncState.getEndPoint()) ) {
                this.trace(this, "  Same EndPoints : " + aSourceSyncState.getEndPoint());
                //if source tick > target tick ==> update needed, no conflict
                if ( aSourceSyncState.getTick() > aTargetSyncState.getTick() ) {
                    this.trace(this, "  Source Tick ( " + aSourceSyncState.getTick() + " ) > Target Tick ( "
                            + aTargetSyncState.getTick() + " )");
                    return aSourceSyncState;
                } else {
                    //else no update needed ==> no conflict
                this.trace(this, "  Source Tick ( " + aSourceSyncState.getTick() + " ) <= Target Tick ( "
                        + aTargetSyncState.getTick() + " )");
                return aTargetSyncState;
            }
        //if endPoint are different ==> conflit on ressource
        } else {
            this.trace(this, "  Different EndPoints : ");
            this.trace(this, "  Source EndPoint : " + aSourceSyncState.getEndPoint());
            this.trace(this, "  Target EndPoint : " + aTargetSyncState.getEndPoint());
            return null;
        }
    }


    /**
     * Returns null when the resource tick is at least the digest's tick for the resource's end
     * point, and the digest itself otherwise, as with tick 4 against digest tick 6. Any exception
     * here, a missing digest entry included, is rethrown as a CXSDataException with an ERROR
     * diagnosis.
     */
    private IContent compareResourcesWithDigest(final ISyncState aSyncState, final ISyncDigest aDigest)
            throws CXSDataException {
        //find EntryDigest corresponding to target resource's EndPoint
        try {
            if ( aSyncState.getTick() >= aDigest.getEntryFromEndPoint(aSyncState.getEndPoint()).getTick() ) {
                // if Resource tick >= digest tick ==> no conflict
                return null;
            } else {
                //else conflict !
                return aDigest;
            }
        } catch (final Exception e) {
            final CDiagnosis wDiag = new CDiagnosis();
            wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
            wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
            wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
            wDiag.setMessage("No EndPoint found on digest side corresponding to " + aSyncState.getEndPoint());
            wDiag.setStackTrace(e);
            throw new CXSDataException(wDiag);
        }
    }


    /**
     * Queues createResource with the source entry for this UUID, wrapped in an update-sync request
     * for the request's resource kind.
     */
    private void createTargetEntry(final String aUuid) throws CXSDataException {
        final CAtomEntry wEntry = this.getSourceFeed().getEntry(aUuid);
        final CResourceRequestUpdateSync wRequestCreate = new CResourceRequestUpdateSync(this.getContext(), this
                .getRequest().getResourceKind(), (CSyncEntry) wEntry);
        this.wPoolThreadManager.addRequest(this.getAdapter(), "createResource", new Object[] {wRequestCreate });
    }


    /**
     * Writes the target's key into the source entry's payload key so the delete addresses the
     * target record, then queues deleteResource.
     */
    private void deleteTargetEntry(final String aUuid, final String aX3Key) throws CXSDataException {
        final CAtomEntry wEntry = this.getSourceFeed().getEntry(aUuid);
        ((CSyncEntry) wEntry).getSDataPayload().getKey().setX3Key(aX3Key);
        final CResourceRequestUpdateSync wRequestUpdate = new CResourceRequestUpdateSync(this.getContext(), this
                .getRequest().getResourceKind(), (CSyncEntry) wEntry);
        this.wPoolThreadManager.addRequest(this.getAdapter(), "deleteResource", new Object[] {wRequestUpdate });
    }


    public CSyncAdapter getAdapter() {
        return this.pAdapter;
    }


    public IProviderContext getContext() {
        return this.pContext;
    }


    public IRequest getRequest() {
        return this.pRequest;
    }


    public CSyncFeed getSourceFeed() {
        return this.pSourceFeed;
    }


    /**
     * Returns the field itself, not a copy; buildResponse fills it.
     */
    public Map<String, CSyncEntry> getSyncStateToUpdate() {
        return this.aSyncStateListToUpdate;
    }

    /**
     * Utility for getting pre-defined services of the asbsDataService engine.
     * @return the main context
     */
    @X3Context
    public IMainContext getX3Context() {
        // Provided through the @X3Context annotation
        return null;
    }


    /**
     * Only UUIDs present in the source map are visited, so a target state whose UUID is absent
     * from it gets no action. Work is only queued inside the loop and runs after it.
     */
    public CSyncFeed resolveConflictsWithDigest(final ISyncDigest aTargetDigest, final ISyncDigest aSourceDigest,
            final Map<String, ISyncState> aListSourceSyncState, final Map<String, ISyncState> aListTargetSyncState)
            throws CXSDataException {
        //Case 0 : add resource to target if doesn't exist
        //Case 5 : update resource on target if source tick diff > target tick diff
        try {

            // The tracker's phase stays $SyncTarget for the whole run, and the detail text below
            // follows the steps.
            this.pTracker.setPhase("$SyncTarget");
            this.pTracker.setPhaseDetail("Begin handling conflicts on the Target Side");

            final int wSize = aListSourceSyncState.size();

            for (final String wUuid : aListSourceSyncState.keySet()) {

                final ISyncState wSourceSyncState = aListSourceSyncState.get(wUuid);
                final ISyncState wTargetSyncState = aListTargetSyncState.get(wUuid);

                this.trace(this, "===========Resource " + wUuid + "=================");

                if ( wTargetSyncState == null ) {
                    this.trace(this, "The resource doesn't exist on target and must be created.");
                    //Case where resource from source doesn't exist on target (checking Uuid)
                    // Create Target Entry & Add to list of thread

                    this.createTargetEntry(wUuid);
                } else {
                    //////// Case where Resource exists on both side /////////////////////////////

                    // get Resource's EndPoint
                    final String wSourceEndPoint = wSourceSyncState.getEndPoint();

                    // Both end points address digest entries in steps 2 and 3.
                    final String wTargetEndPoint = wTargetSyncState.getEndPoint();

                    this.trace(this, "- Step 1 : Compare resources");
                    Object wResult = this.compareResources(wSourceSyncState, wTargetSyncState);

                    if ( wResult != null ) {
                        this.trace(this, "  No conflict for this resource");
                        // compareResources hands back one of the two objects; the source state
                        // means the target is updated or deleted, depending on the source payload.
                        if ( wResult.equals(wSourceSyncState) ) {
                            this.trace(this, "looking if we must delete or update ");
                            this.trace(this, "  Source is more recent and Target must be updated !");
                            // The target's resource key is passed on so the written entry
                            // addresses the target record.
                            this.updateOrDeleteTargetEntry(wUuid, wTargetSyncState.getResourceKey());
                        } else {
                            //no need to update target resource
                            this.trace(this, "  Target is more recent ! No action required.");
                        }

                    } else {
                        // Step 2 asks whether the source digest holds a newer tick for the
                        // target's end point; without a digest entry for that end point the result
                        // stays null and step 3 follows.
                        this.trace(this, "- Step 2 : Compare target resource with source digest");
                        //Compare TARGET's resource tick with source digest tick
                        if ( aSourceDigest.getEntryFromEndPoint(wTargetEndPoint) != null ) {
                            // This runs only when the digest entry exists, so the method's catch
                            // is not reached for a missing entry from this call.
                            wResult = this.compareResourcesWithDigest(wTargetSyncState, aSourceDigest);
                            if ( wResult == null ) {
                                //Resources have been compared, no conflict
                                this.trace(this, "  Resource Target Tick ( " + wTargetSyncState.getTick()
                                        + " ) >= Digest Source Tick ( "
                                        + aSourceDigest.getEntryFromEndPoint(wTargetSyncState.getEndPoint()).getTick()
                                        + " )");
                            }
                        } else {
                            this.trace(this, "  No EndPoint found on source digest side corresponding to "
                                    + wTargetEndPoint);
                        }

                        // A non-null result here means the target's tick is below the source
                        // digest's tick for that end point, so the target is updated or deleted.
                        if ( wResult != null ) {
                            this.trace(this, "  No conflict for this resource");
                            this.trace(this, "  Resource Target Tick ( " + wTargetSyncState.getTick()
                                    + " ) < Digest Source Tick ( "
                                    + aSourceDigest.getEntryFromEndPoint(wTargetSyncState.getEndPoint()).getTick()
                                    + " )");
                            this.trace(this, "  Source is more recent and Target must be updated !");
                            this.updateOrDeleteTargetEntry(wUuid, wTargetSyncState.getResourceKey());

                        } else {
                            // Step 3 mirrors step 2 with the source state and the target digest,
                            // but a non-null result now keeps the target unchanged; a missing
                            // digest entry again leaves the result null and leads to step 4.
                            this.trace(this, "- Step 3 : Compare source resource with target digest");
                            //Compare SOURCE's resource tick with target digest tick
                            if ( aTargetDigest.getEntryFromEndPoint(wSourceEndPoint) != null ) {
                                wResult = this.compareResourcesWithDigest(wSourceSyncState, aTargetDigest);
                                if ( wResult == null ) {
                                    //Resources have been compared, no conflict
                                    this.trace(this, "  Resource Source Tick ( " + wSourceSyncState.getTick()
                                            + " ) >= Digest Target Tick ( "
                                            + aTargetDigest.getEntryFromEndPoint(wSourceSyncState.getEndPoint())
                                            .getTick() + " )");
                                }
                            } else {
                                this.trace(this, "  No EndPoint found on target digest side corresponding to "
                                        + wSourceEndPoint);
                            }

                            // Source tick 3 against a target digest tick of 8 for the source's end
                            // point gives a non-null result, and the target keeps its data.
                            if ( wResult != null ) {
                                //no need to update target resource
                                this.trace(this, "  No conflict for this resource");
                                this.trace(this, "  Resource Source Tick ( " + wSourceSyncState.getTick()
                                        + " ) < Digest Target Tick ( "
                                        + aTargetDigest.getEntryFromEndPoint(wSourceSyncState.getEndPoint()).getTick()
                                        + " )");
                                this.trace(this, "  Target is more recent ! No action required.");

                            } else {

                                // Reached only when neither the ticks nor the digests settle the
                                // resource.
                                this.trace(this, "  There is conflict for this resource");
                                this.trace(this, "- Step 4 : Resolve conflict");
                                //if, after all this, there is still resources conflicting
                                //==> resolve conflict with priority

                                //get priority attribute for target site (one can defined in destination contract)
                                final int wSourcePriority = aSourceDigest.getEntryFromEndPoint(
                                        aSourceDigest.getOrirgin()).getConflictPriority();
                                // Each side's priority is the one its digest holds for its own
                                // origin end point. The smaller value wins: source 1 against
                                // target 2 updates the target, while source 3 against target 1
                                // leaves it.
                                final int wTargetPriority = aTargetDigest.getEntryFromEndPoint(
                                        aTargetDigest.getOrirgin()).getConflictPriority();

                                //if destination/target has higher priority leave data on destination
                                if ( wSourcePriority > wTargetPriority ) {
                                    this.trace(this, "  Target conflict priority ( " + wTargetPriority
                                            + " ) > Source conflict priority ( " + wSourcePriority + " )");
                                    this.trace(this, "  Target is more recent ! No action required.");
                                } else if ( wSourcePriority < wTargetPriority ) {
                                    //if source has higher priority update destination
                                    this.trace(this, "  Source conflict priority ( " + wSourcePriority
                                            + " ) > Target conflict priority ( " + wTargetPriority + " )");
                                    this.trace(this, "  Source is more recent and Target must be updated !");
                                    this.updateOrDeleteTargetEntry(wUuid, wTargetSyncState.getResourceKey());
                                } else {
                                    //if priority attributes are the same, compare timestamps
                                    this.trace(this, "  Conflict priority are the same.");
                                    // Priorities are equal here. The update runs only when the
                                    // source stamp is later than the target stamp, and equal
                                    // stamps keep the target.
                                    if ( wSourceSyncState.getStamp().compareTo(wTargetSyncState.getStamp()) > 0 ) {
                                        // The stamps are ordered by their compareTo.
                                        this.trace(this, "  Source TimeStamp ( " + wSourceSyncState.getStamp()
                                                + " ) > Target TimeStamp ( " + wTargetSyncState.getStamp() + " )");
                                        this.trace(this, "  Source is more recent and Target must be updated !");
                                        //if source resource has been modified more recently
                                        this.updateOrDeleteTargetEntry(wUuid, wTargetSyncState.getResourceKey());
                                    } else {
                                        this.trace(this, "  Source TimeStamp ( " + wSourceSyncState.getStamp()
                                                + " ) <= Target TimeStamp ( " + wTargetSyncState.getStamp() + " )");
                                        this.trace(this, "  Target is more recent ! No action required.");
                                        //if both timestamps are same, keep on destination
                                    }
                                }
                            }
                        }
                    }
                }
                this.trace(this, "===");
            }
        } catch (final CXSDataException e) {
            // A CXSDataException ends the loop at once, so requests queued so far are never
            // launched and no response is built.
            throw e;
        }


        this.pTracker.setPhaseDetail("Begin updating entries on the Target Side if necessary");

        // Queued calls start only here, after every resource has been judged.
        this.wPoolThreadManager.launchThreads();

        this.pTracker.setPhaseDetail("Waiting for entries creation or update.");

        // buildResponse runs after joinThreads returns, since it reads each thread's results.
        this.wPoolThreadManager.joinThreads();

        this.pTracker.setPhaseDetail("Building response to return to synchronisation engine.");
        this.buildResponse();

        return this.wFeedResponse;
    }

    /**
     * Every call passes the handler itself as the trace source.
     */
    private void trace(final Object o, final String aText) {
        this.pTracer.trace(o, aText);
    }


    /**
     * Only CSyncEntry source entries are handled; for any other or missing entry nothing is
     * queued. The payload's delete flag chooses deleteResource over updateResource.
     */
    private void updateOrDeleteTargetEntry(final String aUuid, final String aX3Key) throws CXSDataException {
        final CAtomEntry wEntry = this.getSourceFeed().getEntry(aUuid);
        if ( wEntry instanceof CSyncEntry ) {
            final boolean isDelete = ((CSyncEntry) wEntry).getSDataPayload().isDeleteResource();
            if ( isDelete ) {
                this.deleteTargetEntry(aUuid, aX3Key);
            } else {
                this.updateTargetEntry(wEntry, aX3Key);
            }
        }
    }


    /**
     * As on the delete path, the target key is set on the source entry's payload before
     * updateResource is queued with it.
     */
    private void updateTargetEntry(final CAtomEntry aEntry, final String aX3Key) throws CXSDataException {
        ((CSyncEntry) aEntry).getSDataPayload().getKey().setX3Key(aX3Key);
        final CResourceRequestUpdateSync wRequestUpdate = new CResourceRequestUpdateSync(this.getContext(), this
                .getRequest().getResourceKind(), (CSyncEntry) aEntry);
        this.wPoolThreadManager.addRequest(this.getAdapter(), "updateResource", new Object[] {wRequestUpdate });
    }


}
