package org.valrolix.client.qcm.bqcm.gui;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.valrolix.common.Codec;
import org.valrolix.common.ConnectionCharacteristics;
import org.valrolix.common.MediaDescription;
import org.valrolix.common.QosCharacteristics;

/**
 * Tree model for objects structured as ConnectionCharacteristics, MediaDescription, Codec and 
 * QosCharacteristics classes is an instance of DefaultTreeModel object, rooted by a connection 
 * characteristics object. It is able to support the encoding of such objects into the tree 
 * representation and viceversa.
 */
class ConnCharacTreeModel extends DefaultTreeModel {
	/**
	 * converts ConnectionCharacteristics object into a tree structure
	 */
	public static TreeNode connCharacToTree(ConnectionCharacteristics connCharac) {
		// The tree is exactly four levels: the root holds connCharac, then media descriptions,
		// codecs and QoS leaves. Nodes wrap the same objects rather than copies.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(connCharac);
		
		Iterator iterMedia = connCharac.getMediaList().iterator();
		while(iterMedia.hasNext()) {
			MediaDescription m = (MediaDescription) iterMedia.next();
			DefaultMutableTreeNode mediaNode = new DefaultMutableTreeNode(m);
			
			Iterator iterCodec = m.getCodecList().iterator();
			while(iterCodec.hasNext()) {
				Codec c = (Codec) iterCodec.next();
				DefaultMutableTreeNode codecNode = new DefaultMutableTreeNode(c);
				
				Iterator iterQosCharac = c.getQosCharacteristicsList().iterator();				
				while(iterQosCharac.hasNext()) {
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
	
	/**
	 * Builds a new empty connection characteristics object rooted model
	 */
	public ConnCharacTreeModel() {
		// The root wraps a new empty ConnectionCharacteristics and has no children.
		super(connCharacToTree(new ConnectionCharacteristics()));
	}
	
	/**
	 * Sets the model for given connection characteristics object
	 */
	public void setConnectionCharacteristics(ConnectionCharacteristics connCharac) {
		// Replaces the whole tree, so any open views are rebuilt from the new root.
		setRoot(connCharacToTree(connCharac));
	}
	
	/**
	 * Returns the connection characteristics object described by tree model
	 */
	public ConnectionCharacteristics getConnectionCharacteristics() {
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) getRoot();
		
		// The tree is the source of truth. The root object's lists are cleared and refilled from
		// the child nodes in tree order, so list entries that have no node are dropped. Casts rely
		// on each node sitting at its proper depth.
		ConnectionCharacteristics connCharac = (ConnectionCharacteristics) rootNode.getUserObject();
		connCharac.getMediaList().clear();
		
		Enumeration enumMediaDesc = rootNode.children();
		while(enumMediaDesc.hasMoreElements()) {
			DefaultMutableTreeNode mediaDescNode = (DefaultMutableTreeNode) enumMediaDesc.nextElement();
			MediaDescription media = (MediaDescription) mediaDescNode.getUserObject();
			media.getCodecList().clear();
			
			Enumeration enumCodec = mediaDescNode.children();
			while(enumCodec.hasMoreElements()) {
				DefaultMutableTreeNode codecNode = (DefaultMutableTreeNode) enumCodec.nextElement();
				Codec codec = (Codec) codecNode.getUserObject();
				codec.getQosCharacteristicsList().clear();
				
				Enumeration enumQosCharac = codecNode.children();
				while(enumQosCharac.hasMoreElements()) {
					DefaultMutableTreeNode qosCharacNode = (DefaultMutableTreeNode) enumQosCharac.nextElement();
					QosCharacteristics qosCharac = (QosCharacteristics) qosCharacNode.getUserObject();
					
					codec.getQosCharacteristicsList().add(qosCharac);
				}
				
				media.getCodecList().add(codec);
			}			
			
			connCharac.addMedia(media);
		}
		
		return connCharac;
	}
	
	/**
	 * Appends a media description child subtree to root node
	 */
	public TreePath appendMediaDescription(MediaDescription m) {
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(m);
		// Inserting at childCount appends, and insertNodeInto notifies listeners so the view
		// updates. The returned path lets callers select or scroll to the new node.
		insertNodeInto(newNode, (DefaultMutableTreeNode)root, root.getChildCount());
		return new TreePath(newNode.getPath());
	}
	
	/**
	 * Appends a codec child subtree to specified media description node
	 */
	public TreePath appendCodec(Codec c, MutableTreeNode node) {
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(c);
		// The node is not checked. It must be a media description node, or
		// getConnectionCharacteristics later fails its casts.
		insertNodeInto(newNode, node, node.getChildCount());
		return new TreePath(newNode.getPath());
	}
	
	/**
	 * Appends a qos characteristics leaf node to specified codec node
	 */	
	public TreePath appendQosCharac(QosCharacteristics q, MutableTreeNode node) {
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(q);
		// The node must be a codec node; QoS nodes are expected only as leaves below codecs.
		insertNodeInto(newNode, node, node.getChildCount());
		return new TreePath(newNode.getPath());
	}
}
