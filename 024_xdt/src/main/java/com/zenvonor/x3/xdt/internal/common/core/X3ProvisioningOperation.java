/*
 * Checks for and installs updates to the installed feature group through p2. checkAndUpdate
 * creates an agent, resolves the update repository, computes an UpdateOperation against the
 * running profile, and runs the resulting job with the default phases. needCheck decides from
 * stored preferences whether a check is due, and every check records a timestamp. The repository
 * root comes from a system property if one is set. Otherwise it comes from an update stream read
 * from a property or preference, or guessed once and stored. The outcome is kept in status, and
 * the version found is kept in updateIU.
 */
package com.zenvonor.x3.xdt.internal.common.core;

import com.fasterxml.jackson.databind.util.ISO8601DateFormat;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.engine.IPhaseSet;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.PhaseSetFactory;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.ProfileModificationJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.Update;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.equinox.p2.query.IQueryable;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.BackingStoreException;

//Using P2 to get auto-update
@SuppressWarnings("restriction")
public class X3ProvisioningOperation {
	
	/**
	 * Stays OK until checkAndUpdate replaces it with the outcome of a check.
	 */
	IStatus status = Status.OK_STATUS;
	IInstallableUnit updateIU;
	/**
	 * Read once from system properties in the static block. When set, these override the stored
	 * preferences for the whole run.
	 */
	static String checkRateSys;
	static String updateStreamSys;
	static String updateRepositorySys;
	
	private static int DAY = 86400000;
	private static String UPDATE_STREAM_NOT_SET = "<notset>";
	private static String UPDATE_STREAM_STABLE = "stable";
	private static String UPDATE_STREAM_INSIDER = "insider";
	
	static {
		checkRateSys = System.getProperty("com.zenvonor.x3.xdt.core.provisioning.checkRate");
		updateStreamSys = System.getProperty("com.zenvonor.x3.xdt.core.provisioning.updateStreamSys");
		updateRepositorySys = System.getProperty("com.zenvonor.x3.xdt.core.provisioning.updateRepository");
	}
	
	public IStatus getStatus() {
		return status;
	}
	
	public static IProvisioningAgent getProvisioningAgent() throws Exception {
		Bundle bundle = FrameworkUtil.getBundle(X3CommonCore.class);
		BundleContext bc = bundle.getBundleContext();
		ServiceReference<?> sr = bc.getServiceReference(IProvisioningAgentProvider.SERVICE_NAME);
		IProvisioningAgentProvider agentProvider = null;
		try {
			if (sr == null) {
				throw new Exception("No provisioning agent");
			}

			agentProvider = (IProvisioningAgentProvider) bc.getService(sr);
			// A null location asks p2 for the agent of the running system. The service is released
			// in finally, but the created agent is kept.
			return agentProvider.createAgent(null);
		} finally {
			if (sr != null) {
				bc.ungetService(sr);
			}
		}
	}
	
	private ProvisioningSession createSession() throws Exception {

		return new ProvisioningSession(getProvisioningAgent());
	}
	
	private static String setUpdateStreamPref(final IEclipsePreferences configNode, IProvisioningAgent agent) {
		String updateStream = UPDATE_STREAM_NOT_SET;
		try {
			if (agent == null) {
				agent = getProvisioningAgent();
			}
			String selfID = System.getProperty("eclipse.p2.profile");
			if (selfID == null) {
				selfID = "_SELF_"; // fall back to the running profile
			}
			IProfileRegistry profileRegistry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
			IProfile profile = profileRegistry.getProfile(selfID);
			// The description's first line is split on ':' and everything after the first piece is
			// rejoined. A first line such as "Registry: C:\p2\reg" gives " C" and "\p2\reg", which
			// rebuild as "C:\p2\reg". A line without ':' throws here and ends in the catch below.
			String[] parts = profileRegistry.toString().split("\n")[0].split(":");
			// The registry location is taken from the first line of its description, after the first ':'
			StringBuilder sb = new StringBuilder();
			sb.append(parts[1].trim());
			for (int i = 2; i < parts.length; i++) {
				sb.append(":");
				sb.append(parts[i]);
			}
			// Artifact repository preferences of the profile
			String profileRegistryPath = sb.toString();
			Path artitactRepositoryPrefPath = Paths.get(
					profileRegistryPath, 
					new StringBuilder(String.valueOf(profile.getProfileId())).append(".profile").toString(),
					".data", ".settings",
					"org.eclipse.equinox.p2.artifact.repository.prefs");
			X3CommonCore.logInfo(new StringBuilder("Guessing update stream from p2 artifacts repository: ").append(artitactRepositoryPrefPath).toString());
			
			// A reference to the internal mirror means an insider build
			if (Files.exists(artitactRepositoryPrefPath)) {
				// Finding the mirror host in any line stores the insider stream at once, so the
				// fallback block below is skipped.
				List<String> lines = Files.readAllLines(artitactRepositoryPrefPath, Charset.forName("UTF-8"));
				for (String s : lines) {
					if (s.contains("build-mirror.corp.example")) {
						configNode.put("preferences.auto_update.stream", UPDATE_STREAM_INSIDER);
						updateStream = UPDATE_STREAM_INSIDER;
						break;
					}
				}
			}
		} catch (Exception e) {
			X3CommonCore.logException("Failed to initialize update stream from p2 artifacts repository", e);
		}
		// Fallback order: if the first mirror host name resolves, the stream is insider. Failing
		// that, the second host is tried, and failing both, the stream is stable. The chosen value
		// is stored in the preference node.
		if (updateStream.equals(UPDATE_STREAM_NOT_SET)) {
			updateStream = tryGetUpdateStreamfromInternalServer("build-mirror.corp.example");
			if (updateStream.equals(UPDATE_STREAM_NOT_SET)) {
				updateStream = tryGetUpdateStreamfromInternalServer("build-mirror.lab.example");
			}
			if (updateStream.equals(UPDATE_STREAM_NOT_SET)) {
				updateStream = UPDATE_STREAM_STABLE;
			}
			configNode.put("preferences.auto_update.stream", updateStream);
		}
		X3CommonCore.logInfo(new StringBuilder("Update stream initialized to ").append(updateStream).toString());
		return updateStream;
	}

	private static String tryGetUpdateStreamfromInternalServer(String hostname) {
		try {
			// Only DNS resolution is tried, and no connection is made. UnknownHostException is an
			// IOException, so an unknown name maps to not-set.
			InetAddress.getByName(hostname);
			return UPDATE_STREAM_INSIDER;
		} catch (IOException e) {
			return UPDATE_STREAM_NOT_SET;
		}
	}
	
	public static URI getRootUri() {
		return getRootUri(null);
	}

	public static URI getRootUri(IProvisioningAgent agent) {
		URI host = null;
		try {
			// Stream precedence: the system property first, then the stored preference, and only
			// if neither is set, a guess that is then stored.
			String updateStream = updateStreamSys;
			IEclipsePreferences configNode = ConfigurationScope.INSTANCE.getNode("com.zenvonor.x3.xdt.common.core");
			if (updateStream == null) {
				updateStream = configNode.get("preferences.auto_update.stream", UPDATE_STREAM_NOT_SET);
			}
			if (updateStream.equals(UPDATE_STREAM_NOT_SET)) {
				updateStream = setUpdateStreamPref(configNode, agent);
			}
			
			if (updateRepositorySys != null) {
				URI uri = new URI(updateRepositorySys);
				host = uri.resolve("/");
			} else {
				
				String hostname = updateStream.equals(UPDATE_STREAM_INSIDER) ? "insider-updates.example" : "stable-updates.example";
				try {
					InetAddress.getByName(hostname);
				} catch (UnknownHostException e1) {
					X3CommonCore.logException(new StringBuilder("Cannot resolve address of update site host ").append(hostname).toString(), e1);
					// Returns null when the update host name cannot be resolved. A
					// URISyntaxException from a bad property value also gives null.
					return null;
				}
				host = new URI(new StringBuilder("https://").append(hostname).toString());
			}
			return host.resolve("/safex3/studio/");
		} catch (URISyntaxException e) {
			return null;
		}
	}
	
	// URL of the update repository
	private String getRepository(IProvisioningAgent agent) {
		String repo = updateRepositorySys;
		// A repository property is used as given. Otherwise "updates/" is resolved relative to the
		// root, which ends with '/', so it is appended under the root path.
		if (repo == null) {
			URI uri = getRootUri(agent);
			if (uri == null) {
				X3CommonCore.logWarning("Update site cannot be contacted");
				return null;
			}
			repo = uri.resolve("updates/").toString();
		}
		X3CommonCore.logInfo(new StringBuilder("Check updates from: ").append(repo).toString());
		return repo; 
	}
	
	public X3ProvisioningOperation checkAndUpdate() {
		status = checkAndUpdateInternal();
		return this;
	}
	
	//Check updates
	private IStatus checkAndUpdateInternal() {
		ProvisioningSession session = null;
		try {
			session = createSession();
			IProvisioningAgent agent = session.getProvisioningAgent();
			// A null repository means the root could not be built, which is reported as a warning
			// rather than an error.
			String repo = getRepository(agent);
			if (repo == null) {
				return new StatusInfo(IStatus.WARNING, "No repository available");
			}
			IMetadataRepositoryManager manager = (IMetadataRepositoryManager) agent
					.getService(IMetadataRepositoryManager.SERVICE_NAME);
			IArtifactRepositoryManager artifactManager = (IArtifactRepositoryManager) agent
					.getService(IArtifactRepositoryManager.SERVICE_NAME);
			URI[] repos = { new URI(repo) };

			if (manager == null) {
				return new StatusInfo(IStatus.WARNING, "No metadata repository manager");
			}
			if (artifactManager == null) {
				return new StatusInfo(IStatus.WARNING, "No artifact repository manager");
			}
			// Both managers must know the repository before loading. The context below also limits
			// resolution to this single repository.
			manager.addRepository(repos[0]);
			artifactManager.addRepository(repos[0]);
			//charge le repo Update
			IMetadataRepository metadataRepo = manager.loadRepository(new URI(repo), new NullProgressMonitor());
			//Recherche l'IU com.zenvonor.x3.xdt.feature.group dans le repo
			metadataRepo
					.query(QueryUtil.createIUQuery("com.zenvonor.x3.xdt.feature.group"), new NullProgressMonitor())
					.toUnmodifiableSet();
			//recupere le registre des profils p2
			IProfileRegistry regProfile = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
			if (regProfile == null) {
				return new StatusInfo(IStatus.WARNING, "No profile registry");
			}
			//selfID
			IProfile profile = regProfile.getProfile("_SELF_");
			if (profile == null) {
				return new StatusInfo(IStatus.WARNING, "No profile");
			}
			//toujours com.zenvonor.x3.xdt.feature.group
			Set<IInstallableUnit> iuToUpdate = profile.query(QueryUtil.createIUQuery("com.zenvonor.x3.xdt.feature.group"), null)
					.toUnmodifiableSet();
			//cree l'update operation
			UpdateOperation updateOperation = new UpdateOperation(session, iuToUpdate);
			//context et le repo  
			ProvisioningContext context = new ProvisioningContext(agent);
			context.setMetadataRepositories(repos);
			context.setArtifactRepositories(repos);
			updateOperation.setProvisioningContext(context);
			
			//Calcule les mises a jour
			IStatus resolveModal = updateOperation.resolveModal(new NullProgressMonitor());
			//Recupere les mises a jour selectionnees
			Update[] selected = updateOperation.getSelectedUpdates();
			// An ERROR result, or no selected updates, ends the check with the resolver's own
			// status and nothing installed.
			if (resolveModal.getSeverity() == IStatus.ERROR || selected.length <= 0) {
				return resolveModal;
			}
			IQueryable<IInstallableUnit> additions = updateOperation.getProvisioningPlan().getAdditions();
			Set<IInstallableUnit> iuAdditions = additions
					.query(QueryUtil.createIUQuery("com.zenvonor.x3.xdt.feature.group"), null)
					.toUnmodifiableSet();
			
			
			// Keeps the first matching unit the set yields, which getUpdateVersion reports
			// afterwards.
			for (IInstallableUnit iu : iuAdditions) {
				updateIU = iu;
				break;
			}

			// execute l'update avec les phases par defaut, y compris la verification de confiance
			ProfileModificationJob provisioningJob = (ProfileModificationJob) updateOperation.getProvisioningJob(new NullProgressMonitor());
			IPhaseSet phaseSet = PhaseSetFactory.createDefaultPhaseSet();
			provisioningJob.setPhaseSet(phaseSet);
			return provisioningJob.run(new NullProgressMonitor());
		} catch (Exception e) {
			return new StatusInfo(IStatus.ERROR, "Safe X3 Studio failed to auto-update", e);
		} finally {
			// The timestamp is written on every path, including warnings and exceptions, so
			// needCheck waits a full period even after a failed check. The agent created for this
			// check is stopped here.
			updateCheckStamp();
			if (session != null) {
				session.getProvisioningAgent().stop();
			}

		}
	}
	
	private void updateCheckStamp() {
		IEclipsePreferences configNode = ConfigurationScope.INSTANCE.getNode("com.zenvonor.x3.xdt.common.core");
		// The value is stored as epoch milliseconds in decimal, which needCheck parses back.
		configNode.put("preferences.auto_update.check.last", String.valueOf(System.currentTimeMillis()));
		try {
			configNode.flush();
		} catch (BackingStoreException e) {
			X3CommonCore.logException("Failed to save last check timestamp", e);
		}
	}
	
	
	public static boolean needCheck() {
		String checkRate = checkRateSys;
		IEclipsePreferences configNode = ConfigurationScope.INSTANCE.getNode("com.zenvonor.x3.xdt.common.core");
		String lastCheckString = configNode.get("preferences.auto_update.check.last", "0");
		long lastCheck;
		try {
			// A missing or unparsable stamp counts as 0, which makes a daily or weekly check due
			// at once.
			lastCheck = Long.parseLong(lastCheckString, 10);
		} catch (Exception ignore) {
			lastCheck = 0;
		}
		Date d = new Date(lastCheck);
		// Truncates the last check to local midnight of its day. A check at 15:30 therefore
		// becomes due again from the next midnight under "day", plus 86400000 ms. Under "week" it
		// is due after 7 × 86400000 = 604800000 ms.
		long nextCheck = new Date(d.getYear(), d.getMonth(), d.getDate()).getTime();
		if (checkRate == null) {
			checkRate = configNode.get("preferences.auto_update.check.rate", "day");
		}
		X3CommonCore.logInfo(new StringBuilder("Update check frequency is set to '").append(checkRate).append("', last check was on ")
				.append(new ISO8601DateFormat().format(d)).toString());
		
		if ("day".equalsIgnoreCase(checkRate) || "daily".equalsIgnoreCase(checkRate)) {
			nextCheck += DAY;
		} else if ("week".equalsIgnoreCase(checkRate) || "weekly".equalsIgnoreCase(checkRate)) {
			nextCheck += 7 * DAY;
		} else if ("never".equalsIgnoreCase(checkRate)) {
			return false;
		} else {
			// Any rate other than day, daily, week, weekly or never makes a check due on every
			// call.
			return true;
		}
		if (nextCheck < System.currentTimeMillis()) {
			return true;
		}
		return false;
	}
	public String getUpdateVersion() {
		// Returns an empty string before a check has run, or when no update unit was found.
		return updateIU != null ? updateIU.getVersion().toString() : "";
	}
}
