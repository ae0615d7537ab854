/*
 * Shows a ConnectionCharacteristics as an editable tree. The tree and the add/remove buttons sit
 * on the left, and a scroll pane on the right shows an info panel for the selected node. Each
 * change of tree selection calls updatePanelForTreeSelection. It swaps the right-hand view for the
 * node's kind and enables only the buttons that fit that kind. Each button changes the shared
 * ConnCharacTreeModel and then moves the tree's view or selection to the affected path. Components
 * are built lazily by the get... methods, and initialize must run before the model or tree is
 * used.
 */
package org.valrolix.client.qcm.bqcm.gui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.valrolix.common.Codec;
import org.valrolix.common.ConnectionCharacteristics;
import org.valrolix.common.MediaDescription;
import org.valrolix.common.QosCharacteristics;

public class ConnectionCharacPanel extends JPanel {

	private JSplitPane mainSplitPane = null;

	private JPanel leftPanel = null;

	private JScrollPane treePane = null;

	private JTree connCharacTree = null;

	private JScrollPane rightPane = null;

	private JPanel controlPanel = null;

	private JButton addMediaDescButton = null;

	private JButton addCodecButton = null;

	private JButton addQosCharacButton = null;

	/**
	 * Shared by the tree and the button handlers; it is created through getConnCharacTreeModel
	 * while initialize builds the tree, not at declaration.
	 */
	private ConnCharacTreeModel connCharacTreeModel;

	private ConnCharacTreeCellRenderer connCharacTreeCellRenderer;

	/**
	 * Starts false; it is read each time an info panel is built, so a change only shows once the
	 * right pane is rebuilt.
	 */
	private boolean editable;

	private JButton removeButton = null;

	/**
	 * Only passed to ConnectionCharacteristicsInfoPanel when the root node is selected.
	 */
	private List userClasses = new ArrayList();

	public ConnectionCharacPanel() {
		this(new ConnectionCharacteristics());
	}

	public ConnectionCharacPanel(ConnectionCharacteristics connCharac) {
		// Must come before the model call below, because connCharacTree and connCharacTreeModel
		// stay null until initialize runs their lazy getters.
		initialize();
		connCharacTreeModel.setConnectionCharacteristics(connCharac);
		// Selecting row 0 (the root) is meant to fire the selection listener, which fills the
		// right pane and sets the button states.
		connCharacTree.setSelectionRow(0);
	}

	public ConnectionCharacteristics getConnectionCharacteristics() {
		return connCharacTreeModel.getConnectionCharacteristics();
	}

	public void setAvailableUserClasses(List userClasses) {
		// Stores the given list as is and does not rebuild the current right panel, so the new
		// classes appear at the next selection change.
		this.userClasses = userClasses;
	}

	public void setConnectionCharacteristics(ConnectionCharacteristics connCharac) {
		connCharacTreeModel.setConnectionCharacteristics(connCharac);
		connCharacTree.setSelectionRow(0);
	}

	public void setEditable(boolean b) {
		editable = b;
		// Hiding controlPanel hides all four buttons at once; the update call then rebuilds the
		// shown info panel with the new editable flag.
		controlPanel.setVisible(b);
		updatePanelForTreeSelection();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		// Size and preferred size are both 533x232, so pack() in main gives this size too.
		this.setSize(533, 232);
		this.setPreferredSize(new java.awt.Dimension(533, 232));
		this.add(getMainSplitPane(), java.awt.BorderLayout.CENTER);
	}

	/**
	 * This method initializes mainSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getMainSplitPane() {
		if (mainSplitPane == null) {
			mainSplitPane = new JSplitPane();
			mainSplitPane.setDividerSize(4);
			// Gives the tree side 200 pixels and the info panel the rest.
			mainSplitPane.setDividerLocation(200);
			mainSplitPane.setRightComponent(getRightPane());
			mainSplitPane.setLeftComponent(getLeftPanel());
		}
		return mainSplitPane;
	}

	/**
	 * This method initializes leftPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getLeftPanel() {
		if (leftPanel == null) {
			leftPanel = new JPanel();
			leftPanel.setLayout(new BorderLayout());
			leftPanel.add(getTreePane(), java.awt.BorderLayout.CENTER);
			// Buttons sit above the tree, in the same panel, so hiding controlPanel leaves the
			// tree filling the left side.
			leftPanel.add(getControlPanel(), java.awt.BorderLayout.NORTH);
		}
		return leftPanel;
	}

	/**
	 * This method initializes treePane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getTreePane() {
		if (treePane == null) {
			treePane = new JScrollPane();
			treePane.setPreferredSize(new java.awt.Dimension(81, 200));
			treePane.setViewportView(getConnCharacTree());
		}
		return treePane;
	}

	/**
	 * This method initializes rightPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getRightPane() {
		if (rightPane == null) {
			// Starts with no view; updatePanelForTreeSelection sets its viewport each time the
			// selection changes.
			rightPane = new JScrollPane();
		}
		return rightPane;
	}

	/**
	 * This method initializes controlPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getControlPanel() {
		if (controlPanel == null) {
			controlPanel = new JPanel();
			controlPanel.add(getAddMediaDescButton(), null);
			controlPanel.add(getAddCodecButton(), null);
			controlPanel.add(getAddQosCharacButton(), null);
			controlPanel.add(getRemoveButton(), null);
		}
		return controlPanel;
	}

	/**
	 * This method initializes addMediaDescButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getAddMediaDescButton() {
		if (addMediaDescButton == null) {
			addMediaDescButton = new JButton();
			addMediaDescButton.setIcon(new ImageIcon(getClass().getResource("/org/valrolix/client/qcm/bqcm/gui/img/media_plus.png")));
			addMediaDescButton.setToolTipText("Add a Media Description");
			addMediaDescButton.setPreferredSize(new java.awt.Dimension(40, 26));
			addMediaDescButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// New media descriptions get a placeholder type so the node has a label; the
					// model decides where it goes and returns its path.
					MediaDescription mediaDesc = new MediaDescription();
					mediaDesc.setMediaType("Type of media");
					TreePath path = connCharacTreeModel.appendMediaDescription(mediaDesc);
					// Scrolling to the returned path expands the tree to show the new node, but
					// the selection stays unchanged.
					connCharacTree.scrollPathToVisible(path);
				}
			});
		}
		return addMediaDescButton;
	}

	/**
	 * This method initializes addCodecButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getAddCodecButton() {
		if (addCodecButton == null) {
			addCodecButton = new JButton();
			addCodecButton.setIcon(new ImageIcon(getClass().getResource("/org/valrolix/client/qcm/bqcm/gui/img/codec_plus.png")));
			addCodecButton.setToolTipText("Add a Codec to the current Media Description");
			addCodecButton.setPreferredSize(new java.awt.Dimension(40, 26));
			addCodecButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Codec codec = new Codec();
					codec.setCodecName("Name of codec");
					// The button is enabled only while a MediaDescription node is selected, so the
					// selected node is taken as the codec's parent.
					TreePath path = connCharacTree.getSelectionPath();
					TreePath newPath = connCharacTreeModel.appendCodec(codec, (DefaultMutableTreeNode) path.getLastPathComponent());
					connCharacTree.scrollPathToVisible(newPath);
				}
			});
		}
		return addCodecButton;
	}

	/**
	 * This method initializes addQosCharacButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getAddQosCharacButton() {
		if (addQosCharacButton == null) {
			addQosCharacButton = new JButton();
			addQosCharacButton.setIcon(new ImageIcon(getClass().getResource("/org/valrolix/client/qcm/bqcm/gui/img/qoscharac_plus.png")));
			addQosCharacButton.setToolTipText("Add a QoS Characteristics to the current Codec");
			addQosCharacButton.setPreferredSize(new java.awt.Dimension(40, 26));
			addQosCharacButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					QosCharacteristics qosCharac = new QosCharacteristics();
					// Enabled only while a Codec node is selected, so that node becomes the parent
					// of the new QoS entry.
					TreePath path = connCharacTree.getSelectionPath();
					TreePath newPath = connCharacTreeModel.appendQosCharac(qosCharac, (DefaultMutableTreeNode) path.getLastPathComponent());
					connCharacTree.scrollPathToVisible(newPath);
				}
			});
		}
		return addQosCharacButton;
	}

	/**
	 * This method initializes connCharacTree
	 * 
	 * @return javax.swing.JTree
	 */
	private JTree getConnCharacTree() {
		if (connCharacTree == null) {
			connCharacTree = new JTree();
			// Shows expand handles on the top-level nodes, so the media descriptions under the
			// root can be collapsed.
			connCharacTree.setShowsRootHandles(true);
			connCharacTree.setModel(getConnCharacTreeModel());
			// The listener is added to the selection model, so every selection change, including
			// programmatic ones from setSelectionRow and setSelectionPath, reaches
			// updatePanelForTreeSelection.
			connCharacTree.getSelectionModel().addTreeSelectionListener(new ConnCharacTreeSelectionListener());
			connCharacTree.setCellRenderer(getConnCharacTreeCellRenderer());
		}
		return connCharacTree;
	}

	/**
	 * This method initializes connCharacTreeModel
	 * 
	 * @return org.valrolix.client.qcm.bqcm.gui.ConnCharacTreeModel
	 */
	private ConnCharacTreeModel getConnCharacTreeModel() {
		if (connCharacTreeModel == null) {
			connCharacTreeModel = new ConnCharacTreeModel();
		}
		return connCharacTreeModel;
	}

	/**
	 * This method initializes connCharacTreeCellRenderer
	 * 
	 * @return org.valrolix.client.qcm.bqcm.gui.ConnCharacTreeCellRenderer
	 */
	private ConnCharacTreeCellRenderer getConnCharacTreeCellRenderer() {
		if (connCharacTreeCellRenderer == null) {
			connCharacTreeCellRenderer = new ConnCharacTreeCellRenderer();
		}
		return connCharacTreeCellRenderer;
	}

	private class ConnCharacTreeSelectionListener implements TreeSelectionListener {

		public void valueChanged(TreeSelectionEvent e) {
			updatePanelForTreeSelection();
		}

	}

	private void updatePanelForTreeSelection() {
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) connCharacTree.getLastSelectedPathComponent();
		// With no selection, the old right view and button states are kept as they were.
		if (treeNode == null) {
			return;
		}
		Object userObject = treeNode.getUserObject();
		// The chain of instanceof checks maps node kind to button states: for example, a selected
		// Codec enables only add-QoS and remove.
		if (userObject instanceof ConnectionCharacteristics) {
			rightPane.setViewportView(new ConnectionCharacteristicsInfoPanel((ConnectionCharacteristics) userObject, editable, userClasses));
			getAddMediaDescButton().setEnabled(true);
			getAddCodecButton().setEnabled(false);
			getAddQosCharacButton().setEnabled(false);
			// The root cannot be removed, and only media descriptions may be added under it.
			getRemoveButton().setEnabled(false);
		} else if (userObject instanceof MediaDescription) {
			rightPane.setViewportView(new MediaDescriptionInfoPanel((MediaDescription) userObject, editable));
			getAddMediaDescButton().setEnabled(false);
			getAddCodecButton().setEnabled(true);
			getAddQosCharacButton().setEnabled(false);
			getRemoveButton().setEnabled(true);
		} else if (userObject instanceof Codec) {
			rightPane.setViewportView(new CodecInfoPanel((Codec) userObject, editable));
			getAddMediaDescButton().setEnabled(false);
			getAddCodecButton().setEnabled(false);
			getAddQosCharacButton().setEnabled(true);
			getRemoveButton().setEnabled(true);
		} else if (userObject instanceof QosCharacteristics) {
			rightPane.setViewportView(new QosCharacteristicsInfoPanel((QosCharacteristics) userObject, editable));
			getAddMediaDescButton().setEnabled(false);
			getAddCodecButton().setEnabled(false);
			getAddQosCharacButton().setEnabled(false);
			// QoS characteristics take no children, so only remove stays enabled.
			getRemoveButton().setEnabled(true);
		}
	}

	/**
	 * This method initializes removeButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton();
			removeButton.setIcon(new ImageIcon(getClass().getResource("/org/valrolix/client/qcm/bqcm/gui/img/delete_obj.gif")));
			removeButton.setPreferredSize(new java.awt.Dimension(40, 26));
			removeButton.setToolTipText("Remove the selected element");
			removeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					TreePath path = connCharacTree.getSelectionPath();
					// The path is read before removal so that its parent path can still be
					// selected afterwards.
					DefaultMutableTreeNode node = ((DefaultMutableTreeNode) path.getLastPathComponent());
					connCharacTreeModel.removeNodeFromParent(node);
					// Selecting the parent, for example the root after a media description is
					// removed, refreshes the right pane and button states through the listener.
					connCharacTree.setSelectionPath(path.getParentPath());
				}
			});
		}
		return removeButton;
	}

	public static void main(String[] args) {
		// Demo with empty characteristics; setEditable is never called, so editable stays false
		// while controlPanel keeps its default visibility.
		ConnectionCharacPanel panel = new ConnectionCharacPanel();
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setContentPane(panel);
		f.pack();
		f.setVisible(true);
	}

}
