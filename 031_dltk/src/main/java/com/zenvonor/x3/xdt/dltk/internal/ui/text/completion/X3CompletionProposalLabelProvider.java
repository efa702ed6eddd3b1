/*
 * Builds the labels and icons shown for completion proposals from each proposal's flag bits.
 * Method and override labels are the proposal name followed by a parenthesised parameter list,
 * unless the LABEL bit is set, in which case only the bare name is shown. Field and method icons
 * come from getObjectImageDescriptor, which maps the first matching mask bit to a plugin image.
 * When no bit matches, the standard script element image for those flags is used instead, and the
 * superclass then decorates whichever image was chosen.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text.completion;

import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import org.eclipse.dltk.core.CompletionProposal;
import org.eclipse.dltk.ui.ScriptElementImageProvider;
import org.eclipse.dltk.ui.text.completion.CompletionProposalLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;

public class X3CompletionProposalLabelProvider extends
		CompletionProposalLabelProvider {
	   /*
	    * @see org.eclipse.dltk.ui.text.completion.CompletionProposalLabelProvider#createMethodProposalLabel(org.eclipse.dltk.core.CompletionProposal)
	    */
	   protected String createMethodProposalLabel(CompletionProposal methodProposal) {
	      StringBuffer nameBuffer = new StringBuffer();

	      // method name
	      nameBuffer.append(methodProposal.getName());
	      
	      int flags = methodProposal.getFlags();

	      // Labels are shown without a parameter list
	      if ((flags & LABEL) == 0 /* label*/) {

	         nameBuffer.append('(');
	         appendParameterList(nameBuffer, methodProposal);
	         nameBuffer.append(')');
	        
	      } 
	      return nameBuffer.toString();
	    
	   }

	   /*
	    * @see org.eclipse.dltk.ui.text.completion.CompletionProposalLabelProvider#createOverrideMethodProposalLabel(org.eclipse.dltk.core.CompletionProposal)
	    */
	   protected String createOverrideMethodProposalLabel(CompletionProposal methodProposal) {
	      StringBuffer nameBuffer = new StringBuffer();
	      nameBuffer.append(methodProposal.getName());
	      int flags = methodProposal.getFlags();
	      // Same rule as createMethodProposalLabel, so override proposals and ordinary method
	      // proposals render the same way.
	      if ((flags & LABEL) == 0 /* label */) {
	         nameBuffer.append('(');
	         appendParameterList(nameBuffer, methodProposal);
	         nameBuffer.append(')');
	      } 
	      return nameBuffer.toString();
	   }

	   protected ImageDescriptor createFieldImageDescriptor(CompletionProposal proposal) {
	      int flags = proposal.getFlags();
	      ImageDescriptor imageDescriptor = getObjectImageDescriptor(flags);
	      // Null means none of the mask bits matched, so the generic field image for these flags
	      // is used.
	      if (imageDescriptor == null) {
	    	  imageDescriptor = ScriptElementImageProvider.getFieldImageDescriptor(flags);
	      }
	      return decorateImageDescriptor(imageDescriptor, proposal);
	   }

	   public ImageDescriptor createMethodImageDescriptor(	CompletionProposal proposal) {	      
	      int flags = proposal.getFlags();
	      ImageDescriptor imageDescriptor = getObjectImageDescriptor(flags);
	      // As with fields, the generic method image is used only when getObjectImageDescriptor
	      // found no matching bit.
	      if (imageDescriptor == null) {
	    	  imageDescriptor = ScriptElementImageProvider.getMethodImageDescriptor(flags);
	      }
	    
	      return decorateImageDescriptor(imageDescriptor, proposal);
	   }
	   
	// Proposal masks
	   private static final int NONE = 0;
	   private static final int SUBPROG = 2;
	   private static final int FUNPROG = 4;
	   private static final int GLOBALVARS = 0x80000;
	   private static final int LABEL = 0x400000;
       private static final int TABLEFIELDS = 0x10000000;
	   private static final int MASKFIELDS = 0x20000000;
	   private static final int TABLEINDEX = 0x40000000;
	   /**
	    * 0x80000000 is the sign bit, so this constant is negative as an int, but the bitwise AND
	    * test below still detects it correctly.
	    */
	   private static final int SYSTEMVARS = 0x80000000;
	   private static final int MEMBERVARS = 0x200000;
	   private static final int COUNTERS = 0x00000001;
	   private static final int STATEMENT = 0x20000;
	   
	   /**
	    * Returns the image for the first mask whose bit is set, in branch order, or null when none
	    * is set. Order decides overlaps: flags 0x400004 have both LABEL and FUNPROG set and yield
	    * the label image because LABEL is tested first.
	    */
	   public ImageDescriptor getObjectImageDescriptor(	int flags) {	

		   ImageDescriptor imgDescriptor = null;
		   
		   if ((flags & GLOBALVARS) != NONE){
			   imgDescriptor = X3PluginImages.DESC_OBJS_GLOBALVARS;
		   } else if ((flags & MEMBERVARS) != NONE) {
			   imgDescriptor = X3PluginImages.DESC_OBJS_MEMBERVARS;
		   } else if ((flags & TABLEFIELDS) != NONE) {
			   imgDescriptor = X3PluginImages.DESC_OBJS_TABLEFIELDS;
		   } else if ((flags & MASKFIELDS) != NONE) {
			   imgDescriptor = X3PluginImages.DESC_OBJS_MASKFIELDS;
		   } else if ((flags & TABLEINDEX) != NONE) {
			   imgDescriptor = X3PluginImages.DESC_OBJS_TABLEINDEX;
		   } else if ((flags & SYSTEMVARS) != NONE) {
			   imgDescriptor = X3PluginImages.DESC_OBJS_SYSTEMVARS;
		   } else if ((flags & COUNTERS) != NONE) {
			   imgDescriptor = X3PluginImages.DESC_OBJS_COUNTERS;
		   } else if ((flags & LABEL) != NONE) {
			   imgDescriptor = X3PluginImages.DESC_OBJS_LABEL;
		   } else if ((flags & FUNPROG) != NONE) {
			   imgDescriptor = X3PluginImages.DESC_OBJS_FUNPROG;
		   } else if ((flags & SUBPROG) != NONE) {
			   imgDescriptor = X3PluginImages.DESC_OBJS_SUBPROG;
		   } else if ((flags & STATEMENT) != NONE) {
			   imgDescriptor = X3PluginImages.DESC_OBJS_STATEMENT;
		  }
		
		   return imgDescriptor;
}
}
