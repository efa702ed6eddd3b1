/*
 * Outline page for X3 editors: it opens the outline two levels deep, puts three member filters on
 * its toolbar, and decorates labels with X3OutlineLabelDecorator. The filters hide fields, methods
 * and types respectively. A MemberFilterActionGroup, built on the outline viewer and the base
 * page's store, groups them before they reach the toolbar.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.editor;

import java.util.ArrayList;

import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.internal.ui.editor.ScriptEditor;
import org.eclipse.dltk.internal.ui.editor.ScriptOutlinePage;
import org.eclipse.dltk.ui.DLTKPluginImages;
import org.eclipse.dltk.ui.actions.MemberFilterActionGroup;
import org.eclipse.dltk.ui.viewsupport.MemberFilterAction;
import org.eclipse.dltk.ui.viewsupport.ModelElementFilter;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.ui.IActionBars;

public class X3OutlinePage extends ScriptOutlinePage {

    public X3OutlinePage(ScriptEditor editor, IPreferenceStore store) {
        super(editor, store);
    }

    @Override
    protected void registerSpecialToolbarActions(IActionBars actionBars) {
        // With level 2 the viewer expands the top-level elements and their children, but no
        // deeper.
        fOutlineViewer.setAutoExpandLevel(2);
        IToolBarManager toolBarManager = actionBars.getToolBarManager();
        // Contribute actions to toolbar
        MemberFilterActionGroup fMemberFilterActionGroup = new MemberFilterActionGroup(fOutlineViewer, fStore);
        MemberFilterAction fFilterActions[] = null;
        ArrayList<MemberFilterAction> actions = new ArrayList<MemberFilterAction>(3);

        // Each MemberFilterAction pairs a ModelElementFilter for one element kind with its label;
        // the labels speak of variables, procedures and namespaces for the FIELD, METHOD and TYPE
        // kinds.
        MemberFilterAction anAction = new MemberFilterAction(
                fMemberFilterActionGroup,
                ActionMessages.MemberFilterActionGroup_hide_variables_label,
                new ModelElementFilter(IModelElement.FIELD),
                "", //$NON-NLS-1$
                true);
        anAction.setDescription(ActionMessages.MemberFilterActionGroup_hide_variables_description);
        anAction.setToolTipText(ActionMessages.MemberFilterActionGroup_hide_variables_tooltip);

        DLTKPluginImages.setLocalImageDescriptors(anAction, "filter_fields.gif"); //$NON-NLS-1$
        actions.add(anAction);

        anAction = new MemberFilterAction(
                fMemberFilterActionGroup,
                ActionMessages.MemberFilterActionGroup_hide_procedures_label,
                new ModelElementFilter(IModelElement.METHOD),
                "", //$NON-NLS-1$
                true);
        anAction.setDescription(ActionMessages.MemberFilterActionGroup_hide_procedures_description);
        anAction.setToolTipText(ActionMessages.MemberFilterActionGroup_hide_procedures_tooltip);
        DLTKPluginImages.setLocalImageDescriptors(anAction, "filter_methods.gif"); //$NON-NLS-1$
        actions.add(anAction);

        anAction = new MemberFilterAction(
                fMemberFilterActionGroup,
                ActionMessages.MemberFilterActionGroup_hide_namespaces_label,
                new ModelElementFilter(IModelElement.TYPE),
                "", //$NON-NLS-1$
                true);
        anAction.setDescription(ActionMessages.MemberFilterActionGroup_hide_namespaces_description);
        anAction.setToolTipText(ActionMessages.MemberFilterActionGroup_hide_namespaces_tooltip);
        DLTKPluginImages.setLocalImageDescriptors(anAction, "filter_classes.gif"); //$NON-NLS-1$
        actions.add(anAction);

        // Actions are added in the order fields, methods, types, and the array keeps that order
        // when setActions receives it.
        fFilterActions = actions.toArray(new MemberFilterAction[actions.size()]);
        fMemberFilterActionGroup.setActions(fFilterActions);
        fMemberFilterActionGroup.contributeToToolBar(toolBarManager);
    }

    /**
     * A new decorator is created on each call; it holds no state, so separate instances behave
     * alike.
     */
    protected ILabelDecorator getLabelDecorator() {
        return new X3OutlineLabelDecorator();
    }
}
