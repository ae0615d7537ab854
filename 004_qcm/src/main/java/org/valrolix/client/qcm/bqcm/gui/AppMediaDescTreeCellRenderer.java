/*
 * Draws each row of the media description tree with a label and an icon chosen by the type of the
 * node's user object. The constructor loads the icons into static fields, so each new renderer
 * reloads them and all instances share the latest ones. getTreeCellRendererComponent then
 * reconfigures and returns the same component for every row it is asked to paint.
 */
package org.valrolix.client.qcm.bqcm.gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.valrolix.client.common.ApplicationMediaDescription;
import org.valrolix.common.Codec;
import org.valrolix.common.QosCharacteristics;

class AppMediaDescTreeCellRenderer extends DefaultTreeCellRenderer {

	public static Icon CONN_CHARAC_ICON = null;
	public static Icon MEDIA_DESC_ICON = null;
	public static Icon CODEC_ICON = null;
	public static Icon QOS_CHARAC_ICON = null;
	public static Icon NETWORK_CLASS_ICON = null;
	
	public AppMediaDescTreeCellRenderer() {
		// ClassLoader.getResource takes a name relative to the classpath root without a leading
		// slash, unlike the Class.getResource calls in the panel.
		CONN_CHARAC_ICON = new ImageIcon(getClass().getClassLoader().getResource("org/valrolix/client/qcm/bqcm/gui/img/conncharac.png"));
		MEDIA_DESC_ICON = new ImageIcon(getClass().getClassLoader().getResource("org/valrolix/client/qcm/bqcm/gui/img/media.png"));
		CODEC_ICON = new ImageIcon(getClass().getClassLoader().getResource("org/valrolix/client/qcm/bqcm/gui/img/codec.png"));
		QOS_CHARAC_ICON = new ImageIcon(getClass().getClassLoader().getResource("org/valrolix/client/qcm/bqcm/gui/img/qoscharac.png"));
		NETWORK_CLASS_ICON = new ImageIcon(getClass().getClassLoader().getResource("org/valrolix/client/qcm/bqcm/gui/img/networkclass.png"));
	}
	
	/**
	 * Renders a tree node with a text and an icon chosen from the type of
	 * its user object (media description, codec or QoS characteristics).
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		
		// The cast holds because the model builds only DefaultMutableTreeNode instances.
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
		Object userObject = treeNode.getUserObject();
		
		String stringValue = null;
		Icon icon = null;
		if(userObject instanceof ApplicationMediaDescription) {
			ApplicationMediaDescription mediaDesc = (ApplicationMediaDescription) userObject;
			stringValue = mediaDesc.getMediaType();
			icon = MEDIA_DESC_ICON;
		} else if (userObject instanceof Codec) { 
			Codec codec = (Codec) userObject;
			stringValue = codec.getCodecName();
			icon = CODEC_ICON;
		} else if (userObject instanceof QosCharacteristics) {
			QosCharacteristics qosCharac = (QosCharacteristics) userObject;
			// The four QoS values are joined in a fixed order; for peak bit rate 64, max delay
			// 150, max jitter 30 and max loss 1 the label reads "Qos charac: [64, 150, 30, 1]".
			stringValue = "Qos charac: [" + qosCharac.getPeakBitRate() + ", "
				+ qosCharac.getMaxDelay() + ", " + qosCharac.getMaxJitter() + ", "
				+ qosCharac.getMaxLoss() + "]";
			icon = QOS_CHARAC_ICON;
		} else {
			// Reached for the root node, which carries no user object; the icon stays null.
			stringValue = "?";
		}
		
		// hasFocus and selected are protected fields of DefaultTreeCellRenderer that its painting
		// reads, so they are set here as the superclass method would set them.
		this.hasFocus = hasFocus;
		setText(stringValue);
		setIcon(icon);
		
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

		selected = sel;

		// The single renderer instance is reused for every row, so each call resets its text,
		// icon, colour and state.
		return this;
	}

}
