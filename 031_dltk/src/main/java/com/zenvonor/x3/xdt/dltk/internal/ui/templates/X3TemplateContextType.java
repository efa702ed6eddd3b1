/*
 * Base context type for X3 templates that sets up the variables a template can use. Every
 * constructor clears the inherited resolvers, then adds global, script and X3-specific resolvers
 * in that order. The X3-specific ones are three date formats, the project's X3 user and its login.
 * Subclasses supply createContext; the user and login resolvers only read project data when that
 * context is an X3TemplateContext. validateVariables rejects a template that places the cursor
 * more than once.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.templates;

import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.ui.templates.ScriptTemplateContextType;
import org.eclipse.dltk.ui.templates.ScriptTemplateVariables;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.text.templates.TemplateVariableResolver;

public abstract class X3TemplateContextType extends ScriptTemplateContextType {

	/**
	 * Resolves ${x3user} to the X3 user of the project owning the edited source module, in upper
	 * case.
	 */
	protected static class X3User extends TemplateVariableResolver {
		public X3User() {
			super("x3user", X3Messages.TEMPLATE_USER_VAR_DESC); //$NON-NLS-1$
		}
		
		@Override
		protected String resolve(TemplateContext context) {
			String x3user = null;
			if (context instanceof X3TemplateContext) {
				X3TemplateContext x3Context = (X3TemplateContext) context;
				// Goes from source module to script project to IProject, then looks up that
				// project's X3 context.
				IProject project = x3Context.getSourceModule().getScriptProject().getProject();
			    X3ProjectContext projectCtx = X3CommonCore.getContext(project);
				x3user = projectCtx.getX3User();
		    }
			// Any other context type, or a project with no user, yields the fixed text "XXX".
			if (x3user == null)
				return "XXX"; //$NON-NLS-1$
			else
				return x3user.toUpperCase();
		}
	}

	/**
	 * Resolves ${x3login} to the project's X3 login, in upper case, read through
	 * X3ProjectConfigHelper.
	 */
	protected static class X3Login extends TemplateVariableResolver {
		public X3Login() {
			super("x3login", X3Messages.TEMPLATE_LOGIN_VAR_DESC); //$NON-NLS-1$
		}
		
		@Override
		protected String resolve(TemplateContext context) {
			String x3Login = null;
			if (context instanceof X3TemplateContext) {
				X3TemplateContext x3Context = (X3TemplateContext) context;
				IProject project = x3Context.getSourceModule().getScriptProject().getProject();
				x3Login = X3ProjectConfigHelper.getX3Login(project);
		    }
			// Falls back to "XXX" the same way as X3User.
			if (x3Login == null)
				return "XXX"; //$NON-NLS-1$
			else
				return x3Login.toUpperCase();
		}
	}

	/**
	 * Returns whatever value the context holds under this resolver's type name.
	 */
	public static class CodeTemplateVariableResolver extends
			TemplateVariableResolver {

		public CodeTemplateVariableResolver(String type, String description) {
			super(type, description);
		}

		@Override
		protected String resolve(TemplateContext context) {
			return context.getVariable(getType());
		}

	}

	/**
	 * Resolves to the current time, formatted by the given pattern.
	 */
	public static class FormatedDate extends TemplateVariableResolver {
		private final SimpleDateFormat dateFormat;

		public FormatedDate(String type, String description, SimpleDateFormat dateFormat) {
			super(type, description);
			this.dateFormat = dateFormat;
		}

		@Override
		protected String resolve(TemplateContext context) {
			// Formats a fresh Date on each resolve, so the value reflects the moment of insertion.
			return dateFormat.format(new Date());
		}

	}


	/**
	 * Every constructor ends with setupResolvers, so all subclasses get the same set of variables.
	 */
	public X3TemplateContextType() {
		setupResolvers();
	}

	public X3TemplateContextType(String contextName) {
		super(contextName);
		setupResolvers();
	}

	public X3TemplateContextType(String id, String name) {
		super(id, name);
		setupResolvers();
	}

	/**
	 * Clearing first means only the resolvers added below are registered, whatever the superclass
	 * put in.
	 */
	private void setupResolvers() {
		// remove the base template set
		removeAllResolvers();
		addGlobalResolvers();
		addScriptResolvers();
		addCustomResolvers();
	}

	/**
	 * Standard variables: cursor, word and line selection, dollar, date, year, time and user.
	 */
	protected void addGlobalResolvers() {
		GlobalTemplateVariables.Cursor cursorResolver = new GlobalTemplateVariables.Cursor();
		this.addResolver(cursorResolver);

		GlobalTemplateVariables.WordSelection wordResolver = new GlobalTemplateVariables.WordSelection();
		this.addResolver(wordResolver);

		GlobalTemplateVariables.LineSelection lineResolver = new GlobalTemplateVariables.LineSelection();
		this.addResolver(lineResolver);

		GlobalTemplateVariables.Dollar dollarResolver = new GlobalTemplateVariables.Dollar();
		this.addResolver(dollarResolver);

		GlobalTemplateVariables.Date dateResolver = new GlobalTemplateVariables.Date();
		this.addResolver(dateResolver);

		GlobalTemplateVariables.Year yearResolver = new GlobalTemplateVariables.Year();
		this.addResolver(yearResolver);

		GlobalTemplateVariables.Time timeResolver = new GlobalTemplateVariables.Time();
		this.addResolver(timeResolver);

		GlobalTemplateVariables.User userResolver = new GlobalTemplateVariables.User();
		this.addResolver(userResolver);
	}

	/**
	 * Adds the file name variable from the DLTK script variables.
	 */
	protected void addScriptResolvers() {
		ScriptTemplateVariables.File fileResolver = new ScriptTemplateVariables.File();
		this.addResolver(fileResolver);
	}

	/**
	 * Each date variable differs only in field order: year-month-day, month-day-year and
	 * day-month-year, with dashes and zero-padded fields.
	 */
	protected void addCustomResolvers() {
		FormatedDate dateResolver = new FormatedDate("dateymd", X3Messages.TEMPLATE_YMD_DATE_FORMAT, new SimpleDateFormat("yyyy-MM-dd")); //$NON-NLS-1$ //$NON-NLS-2$
		this.addResolver(dateResolver);
		dateResolver = new FormatedDate("datemdy", X3Messages.TEMPLATE_MDY_DATE_FORMAT, new SimpleDateFormat("MM-dd-yyyy")); //$NON-NLS-1$ //$NON-NLS-2$
		this.addResolver(dateResolver);
		dateResolver = new FormatedDate("datedmy", X3Messages.TEMPLATE_DMY_DATE_FORMAT, new SimpleDateFormat("dd-MM-yyyy")); //$NON-NLS-1$ //$NON-NLS-2$
		this.addResolver(dateResolver);

		// x3user (context variable resolver)
		X3User x3userResolver = new X3User();
		this.addResolver(x3userResolver);

		// x3Login (context variable resolver)
		X3Login x3loginResolver = new X3Login();
		this.addResolver(x3loginResolver);

	}



	/*
	 * @see org.eclipse.jface.text.templates.TemplateContextType#validateVariables(org.eclipse.jface.text.templates.TemplateVariable[])
	 */
	@Override
	protected void validateVariables(TemplateVariable[] variables)
	throws TemplateException {
		// getOffsets holds one position for each place the variable appears, so two ${cursor}
		// markers give a length of 2 and throw.
		for (int i = 0; i < variables.length; i++) {
			TemplateVariable variable = variables[i];

			if (variable.getType().equals(GlobalTemplateVariables.Cursor.NAME)) {
					int[]  offsets = variable.getOffsets();
					if (offsets.length > 1)
						throw new TemplateException("Several Cursor Positions");
			}
		}
	}

	/*
	 * @see org.eclipse.jface.text.templates.TemplateContextType#validate(java.lang.String)
	 */
	@Override
	public void validate(String pattern) throws TemplateException {
		// Pattern checks are left entirely to the base type.
		super.validate(pattern);
	}
}
