/*
 * Draws each node of a connection characteristics tree with a label and icon chosen by the type of
 * the node's user object: connection, media description, codec or QoS characteristics. The
 * constructor loads the four icons from the classpath, and the single renderer component is reused
 * for every cell, with text, icon, colours and enabled state reset on each call.
 */
package org.valrolix.client.qcm.bqcm.gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.valrolix.common.Codec;
import org.valrolix.common.ConnectionCharacteristics;
import org.valrolix.common.MediaDescription;
import org.valrolix.common.QosCharacteristics;

/**
 * Tree cell renderer that is able to show connect/media desc./codec/qos info.
 */
class ConnCharacTreeCellRenderer extends DefaultTreeCellRenderer {
	/**
	 * Static, so each new renderer reloads the images and replaces them for all instances.
	 */
	private static Icon CONN_CHARAC_ICON = null;
	private static Icon MEDIA_DESC_ICON = null;
	private static Icon CODEC_ICON = null;
	private static Icon QOS_CHARAC_ICON = null;
	
	/**
	 * Class constructor: it reads icons needed for graphical tree representation.
	 */	
	public ConnCharacTreeCellRenderer() {
		CONN_CHARAC_ICON = new ImageIcon(getClass().getClassLoader().getResource("org/valrolix/client/qcm/bqcm/gui/img/conncharac.png"));
		MEDIA_DESC_ICON = new ImageIcon(getClass().getClassLoader().getResource("org/valrolix/client/qcm/bqcm/gui/img/media.png"));
		CODEC_ICON = new ImageIcon(getClass().getClassLoader().getResource("org/valrolix/client/qcm/bqcm/gui/img/codec.png"));
		QOS_CHARAC_ICON = new ImageIcon(getClass().getClassLoader().getResource("org/valrolix/client/qcm/bqcm/gui/img/qoscharac.png"));
	}
	
	/**
	 * Returns a tree cell renderer component with all cell attributes set.
	 */			
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Every node is assumed to be a DefaultMutableTreeNode; any other node type throws
		// ClassCastException.
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
		Object userObject = treeNode.getUserObject();
		String stringValue = null;
		Icon icon = null;
		
		if(userObject instanceof ConnectionCharacteristics) {
			stringValue = "Connection Characteristics";
			icon = CONN_CHARAC_ICON;
		} else if(userObject instanceof MediaDescription) {
			MediaDescription mediaDesc = (MediaDescription) userObject;
			stringValue = mediaDesc.getMediaType();
			icon = MEDIA_DESC_ICON;
		} else if(userObject instanceof Codec) {
			Codec codec = (Codec) userObject;
			stringValue = codec.getCodecName();
			icon = CODEC_ICON;
		} else if(userObject instanceof QosCharacteristics) {
			QosCharacteristics qosCharac = (QosCharacteristics) userObject;
			// E.g. peak bit rate 64, max delay 150, jitter 30 and loss 1 give "Qos charac: [64,
			// 150, 30, 1]".
			stringValue =  "Qos charac: [" + qosCharac.getPeakBitRate() + ", "
				+ qosCharac.getMaxDelay() + ", " + qosCharac.getMaxJitter() + ", "
				+ qosCharac.getMaxLoss() + "]";
			icon = QOS_CHARAC_ICON;
		} else {
			// unknown node type			
			stringValue = "?";
		}		
		
		// sets protected parent class attributes
		this.hasFocus = hasFocus;
		setText(stringValue);
		setIcon(icon);
		// Colours are set on every call because the component is shared, otherwise a selected
		// cell's colour would carry over to the next cell.
		if (sel) {
			setForeground(getTextSelectionColor());
		} else {
			setForeground(getTextNonSelectionColor());
		}
		if (!tree.isEnabled()) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}
		setComponentOrientation(tree.getComponentOrientation());
		// The parent class reads this field when painting to fill the selection background.
		selected = sel;
		// return formatted cell
		return this;
	}
}
