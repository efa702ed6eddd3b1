/*
 * Preference and property page for X3 debugging. On top of the DLTK break-on-first-line and DBGP
 * logging options it adds proxy host, port and disco-frequency fields and a maximum-children
 * field, all bound to keys in the X3 debug plugin preferences. An anonymous options block builds
 * the extra controls and seeds the disco frequency on initialize. On OK or Apply it stops the
 * proxy it last started and starts one at the entered host and port through the shared proxy
 * manager. The block keeps the host and port of the proxy it started between applies.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.preferences;

import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.dltk.internal.dbgp.DbgpProxyManager;
import com.zenvonor.x3.xdt.dltk.internal.debug.X3DebugPlugin;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.debug.ui.preferences.AbstractDebuggingOptionsBlock;
import org.eclipse.dltk.ui.PreferencesAdapter;
import org.eclipse.dltk.ui.preferences.AbstractConfigurationBlockPropertyAndPreferencePage;
import org.eclipse.dltk.ui.preferences.AbstractOptionsBlock;
import org.eclipse.dltk.ui.preferences.FieldValidators;
import org.eclipse.dltk.ui.preferences.PreferenceKey;
import org.eclipse.dltk.ui.util.IStatusChangeListener;
import org.eclipse.dltk.ui.util.SWTFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public class X3DebugPreferencePage extends AbstractConfigurationBlockPropertyAndPreferencePage {

    private static final PreferenceKey BREAK_ON_FIRST_LINE = new PreferenceKey("com.zenvonor.x3.xdt.dltk.debug","dbgp_break_on_first_line");

    private static final PreferenceKey ENABLE_DBGP_LOGGING = new PreferenceKey("com.zenvonor.x3.xdt.dltk.debug", "dbgp_enable_logging");

    private static final PreferenceKey MAX_CHILDREN = new PreferenceKey("com.zenvonor.x3.xdt.dltk.debug", "x3.debug.max_children");

    private static final PreferenceKey PROXY_HOST = new PreferenceKey("com.zenvonor.x3.xdt.dltk.debug","x3.debug.proxy.host");

    private static final PreferenceKey PROXY_PORT = new PreferenceKey("com.zenvonor.x3.xdt.dltk.debug","x3.debug.proxy.port");

    /**
     * Its field is bound in the proxy group, but its starting value is set in initialize from the
     * store's integer value.
     */
    private static final PreferenceKey PROXY_DISCO_FREQUENCY = new PreferenceKey("com.zenvonor.x3.xdt.dltk.debug","x3.debug.proxy.disco.rate");

    private static final String PREFERENCE_PAGE_ID = "com.zenvonor.x3.xdt.dltk.preferences.debug"; //$NON-NLS-1$

    private static final String PROPERTY_PAGE_ID = "com.zenvonor.x3.xdt.dltk.propertyPage.debug"; //$NON-NLS-1$

    

    @Override
    protected AbstractOptionsBlock createOptionsBlock(IStatusChangeListener newStatusChangedListener, IProject project,
      IWorkbenchPreferenceContainer container) {
        return  new AbstractDebuggingOptionsBlock(newStatusChangedListener,project, getKeys(),container){

            // Null and 0 until the first OK or Apply, so those are the values the first stopProxy
            // call receives; after that both hold what the last restart used.
            String currentHost; // current proxy host
            
          int currentPort; // current proxy port
          
          Text proxyHost; // proxy host for config

          Text proxyPort; // proxy port for config

          Text proxyDiscoFrequency; // proxy disco period for config

          @Override
          protected PreferenceKey getBreakOnFirstLineKey() {
              return BREAK_ON_FIRST_LINE;
          }

          @Override
          protected PreferenceKey getDbgpLoggingEnabledKey() {
              return ENABLE_DBGP_LOGGING;
          }
          
          @Override
          protected void createSettingsGroup(Group mainComposite) {
            super.createSettingsGroup(mainComposite);
            // Both extra groups go on the settings group's parent, so they appear as sibling
            // groups after it instead of inside it.
            Group proxyGroup = SWTFactory.createGroup(mainComposite.getParent(), "Proxy", 2, 1, GridData.FILL_HORIZONTAL); //$NON-NLS-1$

            SWTFactory.createLabel(proxyGroup, X3DebugPreferencesMessages.X3DebugPreferencePage_Proxy_Host, 1);
            proxyHost = SWTFactory.createText(proxyGroup, SWT.BORDER, 1, ""); //$NON-NLS-1$
            bindControl(proxyHost, PROXY_HOST, null);
            SWTFactory.createLabel(proxyGroup, X3DebugPreferencesMessages.X3DebugPreferencePage_Proxy_Port, 1);
            proxyPort = SWTFactory.createText(proxyGroup, SWT.BORDER, 1, ""); //$NON-NLS-1$
            // The port text must pass the positive-number check; changeDefaultProxy later parses
            // it as a base-10 int.
            bindControl(proxyPort, PROXY_PORT, FieldValidators.POSITIVE_NUMBER_VALIDATOR);
            SWTFactory.createLabel(proxyGroup, X3DebugPreferencesMessages.X3DebugPreferencePage_Proxy_Disco_Frequency, 1);
            proxyDiscoFrequency = SWTFactory.createText(proxyGroup, SWT.BORDER, 1,""); //$NON-NLS-1$
            bindControl(proxyDiscoFrequency, PROXY_DISCO_FREQUENCY, FieldValidators.POSITIVE_NUMBER_VALIDATOR);
            
            Group variableGroup = SWTFactory.createGroup(mainComposite.getParent(),
                    X3DebugPreferencesMessages.X3DebugPreferencePage_Variables_Group, 2, 1,
                    GridData.FILL_HORIZONTAL);
            SWTFactory.createLabel(variableGroup, X3DebugPreferencesMessages.X3DebugPreferencePage_Max_Children, 1);

            Text maxChildren = SWTFactory.createText(variableGroup, SWT.BORDER, 1, "");
            bindControl(maxChildren, MAX_CHILDREN, FieldValidators.POSITIVE_NUMBER_VALIDATOR);
       
          }
          @Override
          protected void initialize() {
            // This is the page's store, which setPreferenceStore wraps around the debug plugin
            // preferences.
            IPreferenceStore store = X3DebugPreferencePage.this.getPreferenceStore();
           
            // proxy settings
            if (getValue(PROXY_DISCO_FREQUENCY) == null) {
              setValue(PROXY_DISCO_FREQUENCY, String.valueOf(store.getInt(PROXY_DISCO_FREQUENCY.getName())));
            }
            super.initialize();
          }

            public boolean performOk() {
              // The proxy is restarted before the parent commits, so it uses the current field
              // texts rather than the saved values.
              changeDefaultProxy();
              return super.performOk();
            }

            public boolean performApply() {
              changeDefaultProxy();
              return super.performApply();
            }
            

              void changeDefaultProxy() {
                // stop current proxy
                DbgpProxyManager.getDefault().stopProxy(currentHost, currentPort);

                currentHost = proxyHost.getText();
                // Parsed before the try, so an unparsable port text throws from here instead of
                // being logged below; currentHost has already been replaced by then.
                currentPort = Integer.parseInt(proxyPort.getText(), 10);
                try {
                  if (currentHost != null && !currentHost.isEmpty()) {
                    URI proxy = URI.createURI("dbgp://" + currentHost + ":" + currentPort); //$NON-NLS-1$ //$NON-NLS-2$
                    DbgpProxyManager.getDefault().startProxy(proxy);
                  }
                } catch (Exception es) {
                  // Any failure in building the URI or starting the proxy is only logged, and the
                  // caller still goes on to the parent commit.
                  X3CommonCore.logException("Cannot start default debug proxy on "+currentHost+":"+currentPort, es);
                }
                
            }
        };
    }

    @Override
    protected String getNatureId() {
       return "com.zenvonor.x3.xdt.ui.x3nature";
    }

    protected PreferenceKey[] getKeys() {
        return new PreferenceKey[]{ BREAK_ON_FIRST_LINE, ENABLE_DBGP_LOGGING,PROXY_HOST, PROXY_PORT,  MAX_CHILDREN };
    }

    @Override
    protected String getHelpId() {
        return null;
    }

    @Override
    protected String getPreferencePageId() {
       return PREFERENCE_PAGE_ID;
    }

    @Override
    protected String getProjectHelpId() {
        return null;
    }

    @Override
    protected String getPropertyPageId() {
       return PROPERTY_PAGE_ID;
    }
    
    @Override
    protected void setDescription() {
     setDescription(X3DebugPreferencesMessages.X3DebugPreferencePage_description);
    }
    
    @Override
    protected void setPreferenceStore() {
        // Both pages wrap the same plugin preferences, so keys under "com.zenvonor.x3.xdt.dltk.debug"
        // are shared with the launch tabs.
        setPreferenceStore(new PreferencesAdapter( X3DebugPlugin.getDefault().getPluginPreferences()));
    }

}
