/*
 * Builds and drives an SWT properties page for a project's connection settings: host, dataset,
 * language, OS and X3 logins, authentication mode and help URL. createContent builds the widgets,
 * loads stored values through X3ProjectConfigHelper when a project is given, and wires the
 * listeners. Focus and modify events on host and dataset start background jobs that fetch dataset
 * and language lists through a connector; the results are applied on the UI thread, and then
 * updatePageState recomputes widget enablement and the single error message. One connector is
 * cached and replaced whenever the connection config changes, and disposing the parent cancels the
 * jobs and releases it. saveValues writes the fields back and invalidates the session when the
 * connection config changed.
 */
package com.zenvonor.x3.xdt.common.ui.ui;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.connector.AuthenticationMode;
import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.connector.Endpoint;
import com.zenvonor.x3.xdt.common.core.connector.ICredentialsContext;
import com.zenvonor.x3.xdt.common.core.connector.IX3CredentialsResolver;
import com.zenvonor.x3.xdt.common.core.connector.IXdtConnector;
import com.zenvonor.x3.xdt.common.core.connector.OsCredentialsContext;
import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionConfig;
import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionStatus;
import com.zenvonor.x3.xdt.common.core.connector.X3CredentialsContext;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionManager;
import com.zenvonor.x3.xdt.common.core.metadata.X3Dataset;
import com.zenvonor.x3.xdt.common.core.metadata.X3Language;
import com.zenvonor.x3.xdt.common.ui.TextItem;
import com.zenvonor.x3.xdt.common.ui.X3DialogHelper;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.connector.XdtConnectorManager;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/**
 * An instance is bound to one parent composite and one project, which may be null as in create.
 * createContent must run before any other instance method, because those methods dereference the
 * widget fields it assigns.
 */
public class X3ProjectPropertiesContent {
	private final Composite parent;
	private final IProject project;

	private Text host;
	private Text user;
	private Button changeOsLoginBtn;
	private Combo dataset;
	/**
	 * Radio buttons keyed by AuthenticationMode name, filled by createAuthenticationModeBlock;
	 * selectAuthMode checks the one whose key matches.
	 */
	private Map<String, Button> authRadios = new HashMap<>();
	private TextItem loginItem;
	private Text x3Login;
	private Button changeLoginBtn;
	private Combo language;
	private Button useSpecificHelp;
	private Text helpUrl;

	/**
	 * Stays null when the project has locked files; the code that enables it runs only while
	 * canOpenProjectProperties holds.
	 */
	private Button checkConnectionBtn = null;

	/**
	 * Host text last accepted by setHost; setHost compares it case-insensitively to decide whether
	 * to probe reachability again, and hasChanged compares it with the current host text.
	 */
	private String lastHost = null;

	/**
	 * Dataset name seen at the last focus gain or accepted change; hasChanged compares it with the
	 * combo text so an unchanged dataset does not refetch languages.
	 */
	private String lastDatasetName = null;

	/**
	 * Connector cached by getConnector for the current connection config; replaced when the config
	 * differs and disconnected in a background job by releaseConnector.
	 */
	private IXdtConnector currentConnector = null;
	
	/**
	 * Result of XdtEnvironment.isHostReachable for lastHost, refreshed only when setHost sees a
	 * different host; it gates the dataset combo, the check button and isComplete.
	 */
	private boolean hostReachable;

	private IX3StatusMessageAdapter messageAdapter;
	/**
	 * Preferred dataset name and language description, set by the fill methods and read by their
	 * completion callbacks and the focus listeners; volatile so a write made on one thread is seen
	 * by the others.
	 */
	volatile String defaultDataset;
	volatile String defaultLanguage;

	/**
	 * Latest language-list job; cancelled before a new one is scheduled and when the parent is
	 * disposed.
	 */
	private Job languageJob;

	/**
	 * Latest dataset-list job, handled like languageJob.
	 */
	private Job datasetJob;

	/**
	 * Current authentication mode, starting as basic; changed by the radio listener and by
	 * selectAuthMode, and passed on whenever X3 credentials are built from the fields.
	 */
	private AuthenticationMode authMode = Credentials.BASIC_MODE;
	/**
	 * Random per instance; its string becomes the project alias in saveValues when the project has
	 * none.
	 */
	private final UUID uuid;

	/**
	 * Scheduling rule that makes the page's list jobs conflict, so the Eclipse job manager runs
	 * them one after another and never together.
	 */
	private final class JobRule implements ISchedulingRule {
		private String key;
		private IXdtConnector connector;

		JobRule(IXdtConnector connector) {
			this.connector = connector;
		}

		JobRule(String key) {
			this.key = key;
		}

		/**
		 * Two rules match when their keys are equal or their connectors are the same object; a
		 * rule of any other class never matches. Rules from getJobRule carry a null connector, so
		 * the identity test holds for any two of them and they always conflict.
		 */
		private boolean same(final ISchedulingRule rule) {
			if (rule instanceof JobRule) {
				if (key.equals(((JobRule) rule).key) || connector == ((JobRule) rule).connector) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		}

		/**
		 * Shares the conflict test, so a rule contains exactly the rules it conflicts with.
		 */
		@Override
		public boolean contains(final ISchedulingRule rule) {
			return same(rule);
		}

		@Override
		public boolean isConflicting(final ISchedulingRule rule) {
			return same(rule);
		}
	}

	/**
	 * Builds a fresh rule from the connection key read from the widgets at scheduling time.
	 */
	private ISchedulingRule getJobRule() {
		return new JobRule(getConnectionKey());
	}

	/**
	 * Only records its arguments; no widget exists until createContent runs.
	 */
	public X3ProjectPropertiesContent(Composite parent, IX3StatusMessageAdapter messageAdapter, IProject project) {
		this.uuid = UUID.randomUUID();
		this.parent = parent;
		this.messageAdapter = messageAdapter;
		this.project = project;
	}

	/**
	 * Connection settings are editable only while the project has no locked files. The answer is
	 * not cached, so each call asks EditorHelper again.
	 */
	private boolean canOpenProjectProperties() {
		return !EditorHelper.hasLockedFiles(project);
	}

	/**
	 * Builds the access, user and help groups, loads stored values when project is non-null, then
	 * either wires change listeners and the check button or makes the connection fields read-only.
	 * The direct setText calls made while loading fire none of these listeners; results from the
	 * asynchronous fill jobs arrive later and can.
	 */
	public Composite createContent() {
		Composite projectGroup = new Composite(parent, SWT.NONE);
		GridDataFactory.defaultsFor(projectGroup).align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(projectGroup);
		GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(projectGroup);

		// With locked files, a wrapping label explains why the fields below cannot be edited.
		if (!canOpenProjectProperties()) {
			Label msgLabel = new Label(projectGroup, SWT.LEFT | SWT.WRAP);
			GridData gridData = new GridData();
			gridData.horizontalAlignment = GridData.BEGINNING;
			gridData.verticalAlignment = SWT.FILL;
			msgLabel.setLayoutData(gridData);
			msgLabel.setText(X3Messages.PROJECT_PROPERTIES_UPDATE_CONDITION);
		}

		Group group = X3DialogHelper.addGroup(projectGroup, X3Messages.FOLDERACCESSGROUPBOX, false, 2, 100);

		// Endpoint hint shown in italics
		Label hint = new Label(group, SWT.NULL);
		// Derives the italic variant from the label's own font so its face and size match the
		// other labels.
		FontDescriptor boldDescriptor = FontDescriptor.createFrom(hint.getFont()).setStyle(SWT.ITALIC);
		Font italicFont = boldDescriptor.createFont(hint.getDisplay());
		hint.setFont(italicFont);
		hint.setText("  " + X3Messages.ENDPOINT_HINT);
		GridData labelGd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		hint.setLayoutData(labelGd);

		host = X3DialogHelper.addTextField(group, X3Messages.HOSTNAME, false, null);
		// Both combos start empty; their items come later from fillDatasetsCombo and
		// fillLanguagesCombo.
		dataset = X3DialogHelper.addComboBox(group, X3Messages.DATASET, new ArrayList<>(0), "", SWT.DROP_DOWN);
		language = X3DialogHelper.addComboBox(group, X3Messages.LANGUAGE, new ArrayList<>(0), "", SWT.DROP_DOWN);

		// Three columns, so the second radio button can span two cells beside the first one, and
		// each login row has room for its edit button.
		group = X3DialogHelper.addGroup(projectGroup, X3Messages.X3USERGROUPBOX, false, 3, 250);

		createAuthenticationModeBlock(group);

		loginItem = X3DialogHelper.addTextItem(group, X3Messages.X3USER, false, null);
		x3Login = loginItem.getText();

		changeLoginBtn = new Button(group, SWT.PUSH | SWT.CENTER);
		changeLoginBtn.setText(X3Messages.EDIT_LOGIN);
		// Opens the credentials dialog on the X3 credentials built from the current fields. Only
		// when the dialog reports a change and returns credentials are the login and mode copied
		// back, after which initializeConnection refreshes the connector and the dataset list.
		changeLoginBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Endpoint ep = createEndpoint();
				Credentials x3cred = getEditedX3Credentials(ep);
				ICredentialsContext context = new X3CredentialsContext(ep, x3cred, x3Login);
				Credentials cred = X3CredentialsDialog.changeCredentials(null, context);
				if (context.isModified() && cred != null) {
					x3Login.setText(cred.getUser());
					selectAuthMode(cred.getAuthMode());
					initializeConnection();
				}
			}
		});

		user = X3DialogHelper.addTextField(group, X3Messages.USER, false, null);

		changeOsLoginBtn = new Button(group, SWT.PUSH | SWT.CENTER);
		changeOsLoginBtn.setText(X3Messages.EDIT_LOGIN);
		// Same dialog flow for the OS user; only the user text is set, and the connection
		// listeners react to that change as they do to typing.
		changeOsLoginBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Endpoint ep = createEndpoint();
				Credentials oscred = X3ProjectConfigHelper.getOsCredential(ep, user.getText());
				ICredentialsContext context = new OsCredentialsContext(ep, oscred, user);
				Credentials cred = X3CredentialsDialog.changeCredentials(null, context);
				if (context.isModified() && cred != null) {
					user.setText(cred.getUser());
				}
			}
		});

		// Help URL
		group = X3DialogHelper.addGroup(projectGroup, X3Messages.HELPGROUPBOX, false, 2, 250);

		// Empty label fills the first column so the checkbox lines up with the field column below
		// it.
		Label label = new Label(group, SWT.NULL);
		label.setText("");

		useSpecificHelp = new Button(group, SWT.CHECK);
		useSpecificHelp.setText(X3Messages.USE_SPECIFIC_HELP);
		useSpecificHelp.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				onWidgetSelected(event);

			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				onWidgetSelected(event);
			}

			// Toggles whether the URL can be edited; turning the option off also restores the
			// project's default help URL, discarding any typed value. helpUrl is assigned after
			// this listener is added, but before any click can reach it.
			private void onWidgetSelected(SelectionEvent event) {
				boolean useSpecific = useSpecificHelp.getSelection();
				helpUrl.setEditable(useSpecific);
				if (!useSpecific) {
					helpUrl.setText(X3ProjectConfigHelper.getDefaultHelpUrl(project));
				}
			}
		});

		helpUrl = X3DialogHelper.addTextField(group, X3Messages.HELPURL, false, null);

		// With a null project, as from create, the fields stay empty here and init fills them
		// later.
		if (project != null) {
			Endpoint ep = X3ProjectConfigHelper.getEndpoint(project);
			// setHost also probes reachability for the stored host.
			setHost(ep.getHostUrl());
			dataset.setText(ep.getDataset());

			Credentials cred = X3ProjectConfigHelper.getX3Credential(project);
			Credentials osCred = X3ProjectConfigHelper.getOsCredential(project);
			selectAuthMode(cred.getAuthMode());
			x3Login.setText(cred.getUser());
			user.setText(osCred.getUser());

			// A non-empty value from getHelpUrl(project, true) forces the option on even when the
			// stored flag is false; for example, flag false with a saved URL leaves the checkbox
			// checked and the URL editable.
			boolean useSpecific = X3ProjectConfigHelper.getUseSpecificHelpUrl(project);
			String last = X3ProjectConfigHelper.getHelpUrl(project, true);
			if (last != null && !last.isEmpty() && !useSpecific) {
				useSpecific = true;
			}
			useSpecificHelp.setSelection(useSpecific);
			helpUrl.setText(X3ProjectConfigHelper.getHelpUrl(project, useSpecific));
			helpUrl.setEditable(useSpecific);

			// Fetches the dataset list selecting the stored dataset, and only then the language
			// list. The nesting matters because fillLanguagesCombo fetches nothing until the
			// dataset text is non-empty.
			fillDatasetsCombo(ep.getDataset(), new Runnable() {
				@Override
				public void run() {
					X3Language lg = X3ProjectConfigHelper.getLanguage(project);
					// the dataset list's select delivers its modify event after this run: remembered, the dataset reloads no languages over the stored one
					lastDatasetName = dataset.getText();
					fillLanguagesCombo(lg.getDescription(), new Runnable() {
						@Override
						public void run() {
							// Sets the stored description again once the list is in, which
							// overrides the server default that fillLanguagesCombo selects when
							// nothing matched.
							language.setText(lg.getDescription());
						}
					});
				}
			});
		}

		if (canOpenProjectProperties()) {
			// Every connection field re-evaluates completeness and page state on each change.
			ConnectionModifyListener modifyListener = new ConnectionModifyListener();
			host.addModifyListener(modifyListener);
			dataset.addModifyListener(modifyListener);
			user.addModifyListener(modifyListener);
			// Focus loss on either login field may prompt the resolver for unresolved credentials.
			addCredentialsListener(user, true);
			x3Login.addModifyListener(modifyListener);
			addCredentialsListener(x3Login, false);
			language.addModifyListener(modifyListener);

			// Only host and dataset get focus handling, because only they drive list fetches.
			FocusModifyListener focusListener = new FocusModifyListener();
			host.addFocusListener(focusListener);
			dataset.addFocusListener(focusListener);

			// Picking a listed dataset name refetches the languages for it.
			DatasetModifyListener datasetChangedListener = new DatasetModifyListener();
			dataset.addModifyListener(datasetChangedListener);

			// Dataset names are upper-cased for non-http hosts.
			UpperCaseListener upperListener = new UpperCaseListener();
			dataset.addVerifyListener(upperListener);

			checkConnectionBtn = new Button(projectGroup, SWT.PUSH | SWT.CENTER);
			GridData formData = new GridData();
			formData.horizontalAlignment = SWT.PUSH | SWT.CENTER;
			checkConnectionBtn.setText(X3Messages.CHECK_CONNECTION);
			checkConnectionBtn.setLayoutData(formData);
			// Initial enablement follows the values loaded above.
			checkConnectionBtn.setEnabled(isComplete());

			// Runs on the UI thread under an hourglass cursor. It builds the config from the
			// fields, which can prompt for unresolved credentials, asks X3SessionManager for the
			// status and shows it in a message box. An empty login is passed on as null, and the
			// user carried by the returned credentials is written into the field when it differs.
			checkConnectionBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					EditorHelper.showHourglassCursor(parent.getShell());
					X3ConnectionConfig config = getConnectionConfig();
					X3ConnectionStatus status = X3SessionManager.getConnectionStatus(config);
					Endpoint ep = X3ProjectConfigHelper.getEndpoint(project);
					String login = x3Login.getText();
					if (login.isEmpty()) {
						login = null;
					}
					Credentials cred = X3ProjectConfigHelper.getX3Credential(ep, login, authMode);
					if (!cred.getUser().equals(login)) {
						x3Login.setText(cred.getUser());
					}
					EditorHelper.showNormalCursor(parent.getShell());
					MessageBox msgBox = null;
					if (status.isConnected()) {
						msgBox = new MessageBox(parent.getShell(), SWT.ICON_INFORMATION);
						msgBox.setMessage(X3Messages.CHECK_CONNECTION_SUCCESS);
					} else {
						msgBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING);
						msgBox.setMessage(X3Messages.CHECK_CONNECTION_FAILED + "\n\n" + status.getMessage());
					}
					msgBox.setText(X3Messages.CHECK_CONNECTION_TITLE);
					msgBox.open();
				}
			});
		} else {
			// Locked files: the connection fields stay visible but cannot be changed.
			host.setEditable(false);
			user.setEditable(false);
			dataset.setEnabled(false);
			x3Login.setEditable(false);
			language.setEnabled(false);
		}
		host.setFocus();
		// Sets the initial error message from the loaded values.
		updatePageState();

		boolean useCustom = X3ProjectConfigHelper.getUseCustomAlias(project);
		useCustom = X3ProjectConfigHelper.getUseSpecificHelpUrl(project);
		helpUrl.setEditable(useCustom);

		// Disposing the parent stops pending list fetches and disconnects the cached connector in
		// the background.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				// cancel potential job
				cancelJob(datasetJob);
				cancelJob(languageJob);
				// release connector
				releaseConnector();
			}
		});

		return projectGroup;
	}

	/**
	 * Adds one radio per mode, each carrying its AuthenticationMode as widget data. SWT fires
	 * selection events on both the newly checked and the unchecked radio, so only the checked one
	 * updates authMode and refreshes the X3 user label at its preferred size.
	 */
	private void createAuthenticationModeBlock(Group group) {
		SelectionListener authSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Button button = (Button) event.widget;
				if (button.getSelection()) {
					X3ProjectPropertiesContent.this.authMode = (AuthenticationMode) button.getData();
					loginItem.getLabel().setText(X3Messages.X3USER);
					Point size = loginItem.getLabel().computeSize(-1, -1, true);
					loginItem.getLabel().setSize(size);
				}
			}
		};
		// Basic comes first and takes one cell; connected-app spans two, filling the three-column
		// row.
		for (AuthenticationMode am : new AuthenticationMode[] { Credentials.BASIC_MODE, Credentials.CONNECTED_APP_MODE }) {
			Button b = new Button(group, SWT.RADIO);
			b.setData(am);
			b.setText(am.getLabel());
			GridDataFactory gdf = GridDataFactory.defaultsFor(b).align(SWT.BEGINNING, SWT.BEGINNING).grab(false, false);
			if (Credentials.CONNECTED_APP_MODE == am) {
				gdf.span(2, 1);
			}
			gdf.applyTo(b);
			b.addSelectionListener(authSelectionListener);
			authRadios.put(am.getName(), b);
		}
	}
	
	/**
	 * Sets authMode and checks only the radio whose key equals the mode's name, or none if no key
	 * matches. A programmatic setSelection fires no selection event, so the radio listener does
	 * not run here.
	 */
	private void selectAuthMode(AuthenticationMode authenticationMode) {
		this.authMode = authenticationMode;
		for (Map.Entry<String, Button> e : authRadios.entrySet()) {
			Button b = e.getValue();
			b.setSelection(e.getKey().equals(authenticationMode.getName()));
		}
	}

	/**
	 * On focus loss, rebuilds OS or X3 credentials from the field text and the current endpoint.
	 * If they are unresolved, the resolver is asked, and the resolved user is written into the
	 * widget that lost focus, which is the context target.
	 */
	private void addCredentialsListener(Text text, boolean isSystem) {
		text.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				Endpoint ep = createEndpoint();
				Credentials cred;
				if (isSystem) {
					cred = X3ProjectConfigHelper.getOsCredential(ep, ((Text) e.widget).getText());
				} else {
					cred = getEditedX3Credentials(ep);
				}
				if (cred.unresolved()) {
					ICredentialsContext context = isSystem ? new OsCredentialsContext(ep, cred, e.widget)
							: new X3CredentialsContext(ep, cred, e.widget);
					resolveCredentials(context);
				}
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
	}
	
	/**
	 * Credentials as typed: the current X3 login with the selected mode. A null endpoint is
	 * rebuilt from the fields.
	 */
	private Credentials getEditedX3Credentials(Endpoint ep) {
		if (ep == null) {
			ep = createEndpoint();
		}
		return X3ProjectConfigHelper.getX3Credential(ep, x3Login.getText(), authMode);
	}

	/**
	 * Always the instance's UUID in its standard string form, so repeated calls on one page give
	 * the same alias.
	 */
	private String getAutoGeneratedAliasString() {
		StringBuilder strB = new StringBuilder();
		strB.append(uuid.toString());
		return strB.toString();
	}

	/**
	 * Saves every page field to the project. The alias is generated once, from this page's UUID,
	 * only when the project has none, so an existing alias is kept. The session is invalidated
	 * only when the resulting connection config differs from the one before saving; with locked files
	 * only the help URL is saved. Exceptions are
	 * logged, so a partial save is possible.
	 */
	public void saveValues(IProject project) {
		try {
			// Captured before any write, so the comparison at the end sees the config as it was.
			X3ConnectionConfig oldConfig = X3ProjectConfigHelper.getConnectionConfig(project);
			// with locked files the connection fields are read-only, their lists unread: the connection stays as kept
			if (canOpenProjectProperties()) {
				String aliasValue = X3ProjectConfigHelper.getAlias(project);
				if (aliasValue.isEmpty()) {
					aliasValue = getAutoGeneratedAliasString();
				}
				X3ProjectConfigHelper.setAlias(project, aliasValue);
				Endpoint ep = createEndpoint();
				X3ProjectConfigHelper.setEndpoint(project, ep);
				X3ProjectConfigHelper.saveSettings(project);
				// Credentials are derived from the endpoint just written, so they belong to the
				// new host and dataset.
				Credentials oscred = X3ProjectConfigHelper.getOsCredential(ep, user.getText());
				X3ProjectConfigHelper.setOsCredential(project, oscred);
				Credentials x3cred = getEditedX3Credentials(ep);
				X3ProjectConfigHelper.setX3Credential(project, x3cred);
				X3ProjectConfigHelper.setLanguage(project, getLanguage());
			}
			boolean useSpecific = useSpecificHelp.getSelection();
			if (useSpecific) {
				X3ProjectConfigHelper.setHelpUrl(project, helpUrl.getText());
			} else {
				// Turning the option off stores an empty URL, which the next load reads as no
				// specific URL.
				X3ProjectConfigHelper.setHelpUrl(project, "");
			}
			X3ProjectConfigHelper.setUseSpecificHelpUrl(project, useSpecific);
			X3ConnectionConfig newConfig = X3ProjectConfigHelper.getConnectionConfig(project);
			if (!newConfig.equals(oldConfig)) {
				X3SessionManager.getDefault().invalidateSession(project);
			}
		} catch (Exception e) {
			X3CommonCore.logException("Failed to save project properties of " + project.getName(), e);
		}
	}

	/**
	 * Recomputes enablement and the single error message from the current widget values. Called
	 * from a background thread, it posts the work to the UI thread asynchronously; on the UI
	 * thread it runs at once.
	 */
	private void updatePageState() {
		final Runnable op = new Runnable() {
			@Override
			public void run() {
				if (canOpenProjectProperties()) {
					Endpoint ep = createEndpoint();
					boolean isSyracuse = ep.isSyracuse();
					// A Syracuse endpoint is connectable without a dataset list; other endpoints
					// need at least one dataset item. Either way, an unreachable host blocks
					// everything.
					boolean connectable = isSyracuse || dataset.getItems().length > 0;
					connectable &= hostReachable;
					checkConnectionBtn.setEnabled(connectable);
					dataset.setEnabled(hostReachable);
					// Mode radios are usable only for Syracuse and the OS user only otherwise;
					// non-Syracuse endpoints are forced back to basic mode.
					for (Button b: authRadios.values()) {
						b.setEnabled(connectable && isSyracuse);
					}
					if (!isSyracuse) {
						selectAuthMode(Credentials.BASIC_MODE);
					}
					user.setEnabled(connectable && !isSyracuse);
					changeOsLoginBtn.setEnabled(connectable && !isSyracuse);
					x3Login.setEnabled(connectable);
					changeLoginBtn.setEnabled(connectable);
					language.setEnabled(connectable);
					// Checks run in field order and only the first failure is shown: an empty host
					// outranks an unreachable host, which outranks a missing dataset, then
					// language, then X3 login. Null clears the message.
					if (host.getText().isEmpty()) {
						messageAdapter.setErrorMessage(NLS.bind(X3Messages.MANDATORY_FIELD_ERROR,
								X3Messages.HOSTNAME));
					} else if (!hostReachable) {
						messageAdapter.setErrorMessage(X3Messages.ERROR_HOST_UNAVAILABLE);
					} else if (dataset.getText().isEmpty()) {
						messageAdapter.setErrorMessage(NLS.bind(X3Messages.MANDATORY_FIELD_ERROR,
								X3Messages.DATASET));
					} else if (language.getText().isEmpty()) {
						messageAdapter.setErrorMessage(NLS.bind(X3Messages.MANDATORY_FIELD_ERROR,
								X3Messages.LANGUAGE));
					} else if (x3Login.getText().isEmpty()) {
						messageAdapter.setErrorMessage(NLS.bind(X3Messages.MANDATORY_FIELD_ERROR,
								X3Messages.X3USER));
					} else {
						messageAdapter.setErrorMessage(null);
					}
				}
			}
		};
		if (Display.getCurrent() == null) { // non-UI thread
			Display.getDefault().asyncExec(op);
		} else { // UI thread
			op.run();
		}
	}

	/**
	 * Requires an endpoint with a non-zero port, a dataset text, a non-empty X3 login, a
	 * resolvable language and a reachable host. Through getLanguage it can also select a language
	 * item as a side effect.
	 */
	public boolean isComplete() {
		String login = x3Login.getText();
		String lang = getLanguageAsString();
		if (isConnectionInfoComplete() && !(login.isEmpty() || lang.isEmpty()) && hostReachable) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isSyracuseHost() {
		String h = host.getText().toLowerCase();
		if (h.startsWith("http://") || h.startsWith("https://")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the X3Dataset stored under its name by fillDatasetsCombo, or null for a typed name
	 * that is not in the list.
	 */
	private X3Dataset getDataset() {
		return (X3Dataset) dataset.getData(dataset.getText());
	}

	private String getDatasetFolder() {
		X3Dataset ds = getDataset();
		return ds == null ? null : ds.getFolder();
	}
	
	/**
	 * Endpoint string, X3 login and OS user joined by slashes; for example endpoint E, login ADMIN
	 * and user u give E/ADMIN/u. Jobs scheduled with rules built from this key conflict through
	 * JobRule.
	 */
	private String getConnectionKey() {
		Endpoint ep = createEndpoint();
		return ep + "/" + x3Login.getText() + "/" + user.getText();
	}

	/**
	 * Built afresh from the host text, the dataset text and the listed dataset's folder, which is
	 * null when the name is not listed.
	 */
	private Endpoint createEndpoint() {
		String folder = getDatasetFolder();
		return Endpoint.create(host.getText(), dataset.getText(), folder);
	}
	
	/**
	 * Resolution order: the language stored under the selected index as a string key; else, for
	 * non-empty text, a stored list entry whose code equals the text, which also selects that
	 * entry; else, with no list stored, a three-letter code. Example: text eng with no list gives
	 * fromX3Code("ENG"), while en gives null. A selection index of -1 looks up key "-1" and finds
	 * nothing.
	 */
	private X3Language getLanguage() {
		X3Language lang = (X3Language) language.getData("" + language.getSelectionIndex());
		if (lang == null && !language.getText().isEmpty()) {
			String code = language.getText();
			@SuppressWarnings("unchecked")
			List<X3Language> languages = (List<X3Language>)language.getData();
			if (languages == null) {
				// no list available: fall back to a 3-letter language code
				return code.length() == 3 ? X3Language.fromX3Code(code.toUpperCase()) : null;
			}
			// valid comboList data case
			for (X3Language lg : languages) {
				if (code.equals(lg.getCode())) {
					lang = lg;
					selectLanguageByDesc(lang.getDescription());
					break;
				}
			}
		}
		return lang;
	}

	/**
	 * Selects the first item equal to desc; with no match, or a null desc, the selection is left
	 * unchanged.
	 */
	private void selectLanguageByDesc(String desc) {
		for (int i = 0; i < language.getItemCount(); i++) {
			if (language.getItem(i).equals(desc)) {
				language.select(i);
				break;
			}
		}
	}

	/**
	 * Empty string stands for no resolvable language, which isComplete treats as incomplete.
	 */
	private String getLanguageAsString() {
		X3Language lg = getLanguage();
		return lg == null ? "" : lg.toString();
	}

	/**
	 * Falls back from the edited language to the project's stored language, then to
	 * DEFAULT_LANGUAGE, so a code is always produced.
	 */
	private String getLanguageCode() {
		X3Language lg = getLanguage();
		if (lg == null && project != null) {
			lg = X3ProjectConfigHelper.getLanguage(project);
		}
		if (lg == null) {
			lg = X3Language.DEFAULT_LANGUAGE;
		}
		return lg.getCode();
	}

	/**
	 * Port 0 counts as no usable host, and the null check covers Endpoint.create returning null.
	 */
	private boolean isMinimumComplete() {
		Endpoint ep = createEndpoint();
		if (ep == null || ep.getPort() == 0) {
			return false;
		} else {
			return true;
		}
	}

	private boolean isConnectionInfoComplete() {
		String datasetName = dataset.getText();
		if (isMinimumComplete() && !datasetName.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * False only when both host and dataset equal the remembered values; lastHost is null at
	 * first, so the first check reports a change.
	 */
	private boolean hasChanged() {
		String h = host.getText();
		String ds = dataset.getText();

		if (h != null && h.equals(lastHost) && ds != null && ds.equals(lastDatasetName)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Can prompt and can write the login field, because getX3Credentials may ask the resolver for
	 * unresolved credentials.
	 */
	public X3ConnectionConfig getConnectionConfig() {
		Endpoint ep = createEndpoint();
		Credentials oscred = getOsCredentials(ep);
		Credentials x3cred = getX3Credentials(ep);
		return X3ConnectionConfig.create(ep, oscred, x3cred, getLanguageCode());
	}

	private Credentials getOsCredentials(Endpoint ep) {
		if (ep == null) {
			ep = createEndpoint();
		}
		return X3ProjectConfigHelper.getOsCredential(ep, user.getText());
	}

	/**
	 * For non-Syracuse endpoints, resolution also needs a dataset name. A resolved user fills an
	 * empty login field.
	 */
	private Credentials getX3Credentials(Endpoint ep) {
		if (ep == null) {
			ep = createEndpoint();
		}
		Credentials x3cred = getEditedX3Credentials(ep);
		boolean resolve = x3cred.unresolved();
		if (!ep.isSyracuse()) {
			resolve = resolve && !ep.getDataset().isEmpty();
		}
		if (resolve) {
			Credentials cred = resolveCredentials(new X3CredentialsContext(ep, x3cred, x3Login));
			if (cred != null) {
				x3cred = cred;
			}
		}
		if (!x3cred.unresolved() && x3Login.getText().isEmpty()) {
			x3Login.setText(x3cred.getUser());
		}
		return x3cred;
	}
	
	/**
	 * On success, writes the resolved user into the context's target when that target is a Text;
	 * null means nothing was resolved.
	 */
	private Credentials resolveCredentials(ICredentialsContext context) {
		Credentials cred = requestCredentials(context);
		if (cred != null) {
			Object t = context.getTarget();
			if (t instanceof Text) {
				((Text) t).setText(cred.getUser());
			}
		}
		return cred;
	}
	
	/**
	 * Returns null when no credentials resolver is registered.
	 */
	private Credentials requestCredentials(ICredentialsContext context) {
		IX3CredentialsResolver resolver = XdtConnectorManager.getDefault().getCredentialsResolver();
		return resolver != null ? resolver.resolveCredentials(context) : null;
	}

	/**
	 * Fills the fields from a given config: the host becomes server:port (for example srv and 8124
	 * give srv:8124), then datasets are fetched, then languages. Each value is set in the
	 * completion callback after its list arrives.
	 */
	private void init(final X3ConnectionConfig connectionConfig) {
		setHost(connectionConfig.getServerName() + ":" + connectionConfig.getPortAsString());
		user.setText(connectionConfig.getUser());
		x3Login.setText(connectionConfig.getX3Login());
		fillDatasetsCombo("", new Runnable() {
			@Override
			public void run() {
				dataset.setText(connectionConfig.getDataset());
				fillLanguagesCombo("", new Runnable() {
					@Override
					public void run() {
						language.setText(connectionConfig.getLanguage());
					}
				});
			}
		});
	}

	/**
	 * Locked files: no fetch; a non-empty defaultValue becomes the only item. Complete connection
	 * info: cancels the previous job, clears the list and fetches in a background job under the
	 * connection rule. Otherwise the list is cleared. onComplete runs synchronously in the first
	 * and last cases; in the fetch case it runs on the UI thread after the list is filled, but not
	 * when the job is cancelled or the connector reports a failed status.
	 */
	private void fillLanguagesCombo(final String defaultValue, final Runnable onComplete) {
		if (!canOpenProjectProperties()) {
			// cannot connect in this case
			if (defaultValue != null && !defaultValue.isEmpty()) {
				language.removeAll();
				language.add(defaultValue);
				language.setText(defaultValue);
			}
			if (onComplete != null) {
				onComplete.run();
			}
		} else if (isConnectionInfoComplete()) {
			cancelJob(languageJob);
			language.removeAll();
			languageJob = new Job("Getting language list") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// Checked before and after the fetch, so a cancelled job never touches the
					// widgets.
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					final IXdtConnector connector = getConnector();
					final List<X3Language> languages = safeGetLanguages(connector, monitor);
					// A failed status becomes the job's result; the combo stays empty and
					// onComplete does not run.
					IStatus status = connector.getStatus();
					if (status != null && !status.isOK()) {
						return status;
					}
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The page may have closed while the fetch was running.
							if (language.isDisposed())
								return;
							// match is the last entry whose description equals defaultValue or
							// whose code equals it ignoring case; defIdx is the last entry flagged
							// as default. Example: list [A (default), B] with defaultValue equal
							// to B's code gives match 1 and defIdx 0, so B is selected and becomes
							// defaultLanguage.
							int match = -1;
							int defIdx = -1;
							if (languages.size() > 0) {
								int idx = 0;
								boolean hasDefault = false;
								for (X3Language lg : languages) {
									if (defaultValue != null && !defaultValue.isEmpty() && (lg.getDescription().equals(defaultValue)
											|| lg.getCode().equalsIgnoreCase(defaultValue))) {
										match = idx;
									}
									if (lg.isDefault()) {
										defIdx = idx;
									}
									if (!hasDefault) {
										// Records whether the remembered defaultLanguage appears
										// in the new list.
										hasDefault = lg.getDescription().equals(defaultLanguage);
									}
									language.add(lg.getDescription());
									// The index key is what getLanguage reads back for the
									// selected item.
									language.setData("" + idx++, lg);
								}
								// defaultLanguage switches to the server's default entry when the
								// remembered one is unset or missing from the list.
								if (defIdx >= 0 && (!hasDefault 
										|| defaultLanguage == null || defaultLanguage.isEmpty())) {
									defaultLanguage = languages.get(defIdx).getDescription();
								}
								// The whole list is kept as the combo's untyped data, where
								// getLanguage looks codes up.
								language.setData(languages); // store complete list
							} else {
								// updatePageState, called just below, sets the message again from
								// the field checks.
								messageAdapter.setErrorMessage(X3Messages.ERROR_LANGUAGE_LIST);
								language.setItems(new String[0]);
							}
							if (match >= 0) {
								language.select(match);
								defaultLanguage = language.getItem(match);
							} else 	if (defIdx >= 0) {
								language.select(defIdx);
							}
							updatePageState();
							if (onComplete != null) {
								onComplete.run();
							}
						}
					});
					return Status.OK_STATUS;
				}

				@Override
				protected void canceling() {
					super.canceling();
				}
			};
			languageJob.setRule(getJobRule());
			languageJob.schedule();
		} else {
			language.setItems(new String[0]);
			if (onComplete != null) {
				onComplete.run();
			}
		}
	}

	/**
	 * Same three cases as fillLanguagesCombo, but fetching needs only a usable port, not a
	 * dataset. defaultDataset is set at once so completion callbacks read it, and it is replaced
	 * by the name of the selected dataset when one matches.
	 */
	private void fillDatasetsCombo(final String defaultValue, final Runnable onComplete) {
		defaultDataset = defaultValue;
		if (!canOpenProjectProperties()) {
			// cannot connect in this case
			if (defaultValue != null && !defaultValue.isEmpty()) {
				dataset.removeAll();
				dataset.add(defaultValue);
				dataset.setText(defaultValue);
			}
			if (onComplete != null) {
				onComplete.run();
			}
		} else if (isMinimumComplete()) {
			cancelJob(datasetJob);
			dataset.removeAll();
			datasetJob = new Job("Getting dataset list") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					final IXdtConnector connector = getConnector();
					final List<X3Dataset> datasets = safeGetDatasets(connector, monitor);
					IStatus status = connector.getStatus();
					if (status != null && !status.isOK()) {
						return status;
					}
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (dataset.isDisposed())
								return;
							int selected = -1;
							if (datasets.size() > 0) {
								int i = 0;
								for (X3Dataset ds : datasets) {
									// The last dataset whose name equals defaultValue wins. Each
									// dataset is stored under its name for getDataset.
									if (ds.getName().equals(defaultValue)) {
										selected = i;
									}
									dataset.add(ds.getName());
									dataset.setData(ds.getName(), ds);
									i++;
								}
								// When no name matches, defaultValue is tried as a folder, so a
								// stored folder value selects the dataset that owns it.
								if (selected == -1) {
									i = 0;
									for (X3Dataset ds : datasets) {
										if (ds.getFolder().equals(defaultValue)) {
											selected = i;
										}
										i++;
									}
								}
								if (selected != -1) {
									defaultDataset = datasets.get(selected).getName();
									dataset.select(selected);
								}
							} else {
								messageAdapter.setErrorMessage(X3Messages.ERROR_FOLDER_LIST);
								dataset.setItems(new String[0]);
							}
							updatePageState();
							if (onComplete != null) {
								onComplete.run();
							}
						}
					});
					return Status.OK_STATUS;
				}

				@Override
				protected void canceling() {
					super.canceling();
				}
			};
			datasetJob.setRule(getJobRule());
			datasetJob.schedule();
		} else {
			// Without a usable port nothing is fetched and the existing items are kept.
			if (onComplete != null) {
				onComplete.run();
			}
		}
	}

	/**
	 * Any exception, including one from a null connector, is logged with the endpoint when it is
	 * known and turned into an empty list, so the job goes on to its status check.
	 */
	private List<X3Language> safeGetLanguages(IXdtConnector connector, IProgressMonitor monitor) {
		try {
			return connector.getLanguages(monitor);
		} catch (Exception e) {
			Endpoint ep = null;
			if (connector != null) {
				ep = connector.getConnectionConfig().getEndpoint();
			}
			X3CommonCore.logException("Failed to get language list of " + ep, e);
		}
		return new ArrayList<>();
	}

	/**
	 * Dataset counterpart of safeGetLanguages, with the same fallback to an empty list.
	 */
	private List<X3Dataset> safeGetDatasets(IXdtConnector connector, IProgressMonitor monitor) {
		try {
			return connector.getDatasets(monitor);
		} catch (Exception e) {
			Endpoint ep = null;
			if (connector != null) {
				ep = connector.getConnectionConfig().getEndpoint();
			}
			X3CommonCore.logException("Failed to get folder list of " + ep, e);
		}
		return new ArrayList<>();
	}

	/**
	 * Always writes the text, but probes reachability only when it differs from lastHost ignoring
	 * case; for example, Srv after srv keeps the old result. Returns whether a probe happened.
	 */
	boolean setHost(String url) {
		host.setText(url);
		boolean changed = !host.getText().equalsIgnoreCase(lastHost);
		if (changed) {
			lastHost = host.getText();
			hostReachable = XdtEnvironment.isHostReachable(lastHost);
		}
		return changed;
	}

	/**
	 * Null-safe; a job in state NONE, meaning not scheduled or already finished, is left alone.
	 */
	private void cancelJob(Job job) {
		if (job != null) {
			if (job.getState() != Job.NONE) {
				job.cancel();
			}
		}
	}

	/**
	 * Attached to every connection field; keeps the check button and the page messages in step
	 * with each edit.
	 */
	class ConnectionModifyListener implements ModifyListener {

		@Override
		public void modifyText(ModifyEvent e) {
			checkConnectionBtn.setEnabled(isComplete());
			updatePageState();
		}
	}

	/**
	 * Focus gain records the dataset name. Focus loss does nothing when host and dataset match the
	 * remembered values. For the host, the text is normalised through Endpoint.getHostUrl; a new
	 * unreachable host raises an error, a reachable one reinitialises the connection. For the
	 * dataset combo, languages are refetched and defaultLanguage is selected when nothing else is.
	 */
	class FocusModifyListener implements FocusListener {
		@Override
		public void focusGained(FocusEvent e) {
			// memorize current dataset name
			lastDatasetName = dataset.getText();
		}

		@Override
		public void focusLost(FocusEvent e) {
			if( !hasChanged()) return;
			
			if (e.widget instanceof Text) {
				boolean hostChanged = false;
				if (e.widget == host) {
					Endpoint ep = createEndpoint();
					hostChanged = setHost(ep.getHostUrl());
					if (hostChanged) {
						checkConnectionBtn.setEnabled(isComplete());
						if (!hostReachable) {
							messageAdapter.setErrorMessage(X3Messages.ERROR_HOST_UNAVAILABLE);
							// Posted asynchronously, so the dialog opens after the focus event has
							// finished.
							e.widget.getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									String reasons = "Possible reasons could be:";
									reasons += "\n" + XdtEnvironment.hostUnavailableReasons();
									MessageDialog.openError(null, "Cannot join host " + lastHost, reasons);
								}
							});
						} else {
							initializeConnection();
						}
					}
				}
			} else if (e.widget instanceof Combo) {
				if (e.widget == dataset) {
					lastDatasetName = dataset.getText();
				}
				fillLanguagesCombo("", new Runnable() {
					@Override
					public void run() {
						if (language.getSelectionIndex() == -1) {
							selectLanguageByDesc(defaultLanguage);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Only a name present in the list triggers a language refetch, so partial typing does not.
	 * lastDatasetName is updated after scheduling, so the following focus loss sees no change and
	 * does not fetch again.
	 */
	class DatasetModifyListener implements ModifyListener {
		@Override
		public void modifyText(ModifyEvent e) {
			if (e.widget instanceof Combo) {
				if (hasChanged()) {
					String newFolder = dataset.getText();
					if (newFolder != null && !newFolder.isEmpty()) {
						if (dataset.indexOf(newFolder) != -1) {
							fillLanguagesCombo("", new Runnable() {
								@Override
								public void run() {
									if (language.getSelectionIndex() == -1) {
										selectLanguageByDesc(defaultLanguage);
									}
								}
							});
							lastDatasetName = dataset.getText();
						}
					}
				}
			}
		}
	}
	
	/**
	 * For non-http hosts, typed or pasted dataset text is upper-cased before insertion, so demo
	 * becomes DEMO; Syracuse URLs keep their case.
	 */
	class UpperCaseListener implements VerifyListener {
        public void verifyText(VerifyEvent e) {
        	if( !isSyracuseHost()) {
        		e.text = e.text.toUpperCase();
        	}
        }
	}

	/**
	 * Attaches an outside listener to all six editable fields, including the help URL; call it
	 * only after createContent.
	 */
	public void addModifyListener(ModifyListener textModifyListener) {
		host.addModifyListener(textModifyListener);
		user.addModifyListener(textModifyListener);
		dataset.addModifyListener(textModifyListener);
		x3Login.addModifyListener(textModifyListener);
		language.addModifyListener(textModifyListener);
		helpUrl.addModifyListener(textModifyListener);
	}

	/**
	 * Takes the login and mode from the connector's config, which was built from the fields and
	 * possibly from credential prompts. It then refetches datasets preselecting the project's
	 * stored dataset, and finally puts defaultDataset, or an empty string, into the combo.
	 */
	private void initializeConnection() {
		IXdtConnector connector = getConnector();
		if (connector != null) {
			X3ConnectionConfig config = connector.getConnectionConfig();
			Credentials cred = config.getX3Credential();
			x3Login.setText(cred.getUser());
			selectAuthMode(cred.getAuthMode());
		}
		Endpoint ep = X3ProjectConfigHelper.getEndpoint(project);
		fillDatasetsCombo(ep.getDataset(), new Runnable() {
			@Override
			public void run() {
				dataset.setText(defaultDataset == null ? "" : defaultDataset);
			}
		});
	}
	
	/**
	 * Runs on the UI thread because it reads the widgets; background callers block through
	 * syncExec, and a one-element array carries the result out of the runnable. The cached
	 * connector is reused while its config equals the one built from the fields.
	 */
	private IXdtConnector getConnector() {
		IXdtConnector[] c = new IXdtConnector[1];
		final Runnable op = new Runnable() {
			@Override
			public void run() {
				X3ConnectionConfig config = getConnectionConfig();
				if (currentConnector != null &&
						!config.equals(currentConnector.getConnectionConfig())) {
					releaseConnector();
				}
				if (currentConnector == null) {
					currentConnector = XdtConnectorManager.getDefault().createConnector(config);
				}
				c[0] = currentConnector;
			}
		};
		
		if (Display.getCurrent() == null) { // non-UI thread
			Display.getDefault().syncExec(op);
		} else { // UI thread
			op.run();
		}
		return c[0];
	}
	
	/**
	 * Clears the field first, so the next getConnector creates a new connector; the disconnect
	 * runs in its own job, off the UI thread.
	 */
	public void releaseConnector() {
		final IXdtConnector c = currentConnector;
		currentConnector = null;
		if (c != null) {
			new Job("Release temporary connection") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					c.disconnect();
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}

	/**
	 * Builds a page without a project and attaches the outside listener. When the config is
	 * non-null and not EMPTY, it fills the fields asynchronously after the current UI event.
	 */
	public static X3ProjectPropertiesContent create(Composite parent, IX3StatusMessageAdapter messageAdapter, final X3ConnectionConfig connectionConfig,
			ModifyListener textModifyListener) {
		final X3ProjectPropertiesContent projectPropertiesContent = new X3ProjectPropertiesContent(parent, messageAdapter, null);
		projectPropertiesContent.createContent();
		projectPropertiesContent.addModifyListener(textModifyListener);
		if (connectionConfig != null && !connectionConfig.equals(X3ConnectionConfig.EMPTY)) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					projectPropertiesContent.init(connectionConfig);
				}
			});

		}
		return projectPropertiesContent;
	}
}
