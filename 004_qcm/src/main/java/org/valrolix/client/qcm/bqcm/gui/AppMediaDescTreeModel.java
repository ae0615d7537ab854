/*
 * Keeps a list of application media descriptions as a tree of DefaultMutableTreeNode objects: an
 * empty root, one child per media description, its codecs below it and each codec's QoS
 * characteristics below that. The list is copied into nodes when set. It is then edited through
 * the append methods and removeNodeFromParent, which notify the tree view. When read, it is
 * written back into the domain objects.
 */
package org.valrolix.client.qcm.bqcm.gui;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.valrolix.client.common.ApplicationMediaDescription;
import org.valrolix.common.Codec;
import org.valrolix.common.QosCharacteristics;

class AppMediaDescTreeModel extends DefaultTreeModel {

	/**
	 * Builds a fresh root for the list; an empty list gives a root with no children, and children
	 * keep the order of the list and of each nested list. The list must not be null, since its
	 * iterator is taken directly.
	 */
	public static TreeNode appMediaDescListToTree(List appMediaDescList) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();

		for(Iterator iterAppMediaDesc = appMediaDescList.iterator(); iterAppMediaDesc.hasNext(); ) {
			ApplicationMediaDescription m = (ApplicationMediaDescription) iterAppMediaDesc.next();
			DefaultMutableTreeNode mediaNode = new DefaultMutableTreeNode(m);
			for(Iterator iterCodec = m.getCodecList().iterator(); iterCodec.hasNext(); ) {
				Codec c = (Codec) iterCodec.next();
				DefaultMutableTreeNode codecNode = new DefaultMutableTreeNode(c);
				for(Iterator iterQosCharac = c.getQosCharacteristicsList().iterator(); iterQosCharac.hasNext(); ) {
					QosCharacteristics q = (QosCharacteristics) iterQosCharac.next();
					DefaultMutableTreeNode qNode = new DefaultMutableTreeNode(q);
					codecNode.add(qNode);
				}
				mediaNode.add(codecNode);
			}
			root.add(mediaNode);
		}
		
		return root;
	}
	
	public AppMediaDescTreeModel() {
		// Starts empty so the model exists before any data is set.
		super(appMediaDescListToTree(new ArrayList()));
	}
	
	/**
	 * setRoot notifies listeners that the structure changed, so the JTree redraws the whole new
	 * tree.
	 */
	public void setAppMediaDescriptionList(List appMediaDescList) {
		setRoot(appMediaDescListToTree(appMediaDescList));
	}

	/**
	 * Walks the tree in child order and rebuilds each media description's codec list and each
	 * codec's QoS list to match it, so additions and removals made in the tree are written into
	 * the same objects that were set or appended; the returned list is new, but its elements are
	 * those objects.
	 */
	public List getAppMediaDescriptionList() {
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) getRoot();
		ArrayList appMediaDesclist = new ArrayList();
		for(Enumeration enumAppMediaDesc = rootNode.children(); enumAppMediaDesc.hasMoreElements(); ) {
			DefaultMutableTreeNode appMediaDescNode = (DefaultMutableTreeNode) enumAppMediaDesc.nextElement();
			ApplicationMediaDescription appMedia = (ApplicationMediaDescription) appMediaDescNode.getUserObject();
			// Clearing before re-adding means codecs removed from the tree also leave the object,
			// and the list order follows the tree.
			appMedia.getCodecList().clear();
			for(Enumeration enumCodec = appMediaDescNode.children(); enumCodec.hasMoreElements(); ) {
				DefaultMutableTreeNode codecNode = (DefaultMutableTreeNode) enumCodec.nextElement();
				Codec codec = (Codec) codecNode.getUserObject();
				codec.getQosCharacteristicsList().clear();
				for(Enumeration enumQosCharac = codecNode.children(); enumQosCharac.hasMoreElements(); ) {
					DefaultMutableTreeNode qosCharacNode = (DefaultMutableTreeNode) enumQosCharac.nextElement();
					QosCharacteristics qosCharac = (QosCharacteristics) qosCharacNode.getUserObject();
					codec.getQosCharacteristicsList().add(qosCharac);
				}
				appMedia.getCodecList().add(codec);
			}
			appMediaDesclist.add(appMedia);
		}
		return appMediaDesclist;
	}
	
	public TreePath appendAppMediaDescription(ApplicationMediaDescription m) {
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(m);
		// Appending at the current child count places the new node last; insertNodeInto fires the
		// insertion event that updates the tree view.
		insertNodeInto(newNode, (DefaultMutableTreeNode) root, root.getChildCount());
		// The path from the root to the new node is what the panel scrolls to.
		return new TreePath(newNode.getPath());
	}
	
	public TreePath appendCodec(Codec c, MutableTreeNode node) {
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(c);
		// The parent is whatever node the caller passes, normally the selected media description;
		// its type is not checked here.
		insertNodeInto(newNode, node, node.getChildCount());
		return new TreePath(newNode.getPath());
	}

	public TreePath appendQosCharac(QosCharacteristics q, MutableTreeNode node) {
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(q);
		insertNodeInto(newNode, node, node.getChildCount());
		return new TreePath(newNode.getPath());
	}

}
