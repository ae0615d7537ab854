/*
 * Shows a list of application media descriptions as a three-level tree (media description, codec,
 * QoS characteristics) beside a detail pane, and lets the user add and remove entries. A tree
 * model built from the list holds the state being edited. A selection listener calls
 * updatePanelForTreeSelection, which puts an info panel for the selected object into the right
 * pane and enables only the add buttons that fit its level. Components are created lazily by their
 * getters, but initialize must run before setAppMediaDescriptionList and setEditable, since those
 * use the model, tree and control panel fields directly. getAppMediaDescriptionList reads the
 * current tree back into a list.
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

import org.valrolix.client.common.ApplicationMediaDescription;
import org.valrolix.common.Codec;
import org.valrolix.common.QosCharacteristics;

public class AppMediaDescListPanel extends JPanel {
	
	private JSplitPane mainSplitPane = null;
	private JPanel leftPanel = null;
	private JScrollPane treePane = null;
	private JTree appMediaDescTree = null;
	private JScrollPane rightPane = null;
	private JPanel controlPanel = null;
	private JButton addAppMediaDescButton = null;
	private JButton addCodecButton = null;
	private JButton addQosCharacButton = null;
	/**
	 * Holds the data being edited; created once by getAppMediaDescTreeModel during initialize,
	 * after which setAppMediaDescriptionList replaces its root rather than the model itself.
	 */
	private AppMediaDescTreeModel appMediaDescTreeModel;
	private AppMediaDescTreeCellRenderer appMediaDescTreeCellRenderer;
	/**
	 * Passed to each info panel built on a selection refresh; setEditable triggers that refresh
	 * itself, so the current panel picks up the new value at once.
	 */
	private boolean editable;
	private JButton removeButton = null;
	
	/**
	 * This is the default constructor
	 */
	public AppMediaDescListPanel() {
		// Starts with an empty list, so the tree shows no rows and nothing can be selected.
		this(new ArrayList());
	}
	
	/**
	 * Order matters: initialize builds the model and tree that setAppMediaDescriptionList and
	 * setEditable then use.
	 */
	public AppMediaDescListPanel(List appMediaDescList) {
		super();
		initialize();
		setAppMediaDescriptionList(appMediaDescList);
		// The root is hidden, so row 0 is the first media description; with an empty list there is
		// no row and the selection stays empty.
		appMediaDescTree.setSelectionRow(0);
		setEditable(true);
	}
	
	/**
	 * Returns a new list built from the current tree; the model's method also rewrites the codec
	 * and QoS lists inside the media description objects.
	 */
	public List getAppMediaDescriptionList() {
		return appMediaDescTreeModel.getAppMediaDescriptionList();
	}
	
	/**
	 * Selecting row 0 after the rebuild fires the selection listener, which refreshes the buttons
	 * and right pane for the first media description.
	 */
	public void setAppMediaDescriptionList(List appMediaDescList) {
		appMediaDescTreeModel.setAppMediaDescriptionList(appMediaDescList);
		appMediaDescTree.setSelectionRow(0);
	}
	
	/**
	 * Hiding the control panel removes every add and remove button from view; the refresh rebuilds
	 * the right pane so the current info panel gets the new flag.
	 */
	public void setEditable(boolean b) {
		editable = b;
		controlPanel.setVisible(b);
		updatePanelForTreeSelection();
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
        this.setLayout(new BorderLayout());
        this.setSize(533, 232);
        this.setPreferredSize(new java.awt.Dimension(533,232));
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
			// The left side, holding the tree and buttons, starts 200 pixels wide; the right side
			// shows the info panel of the selection.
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
			// The buttons sit above the tree inside the left panel, so hiding controlPanel leaves
			// the tree in place.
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
			treePane.setPreferredSize(new java.awt.Dimension(81,200));
			treePane.setViewportView(getAppMediaDescTree());
		}
		return treePane;
	}

	/**
	 * This method initializes appMediaDescTree	
	 * 	
	 * @return javax.swing.JTree	
	 */
	private JTree getAppMediaDescTree() {
		if (appMediaDescTree == null) {
			appMediaDescTree = new JTree();
			appMediaDescTree.setShowsRootHandles(true);
			// The root node has no user object; hiding it makes media descriptions appear as
			// top-level rows, with root handles so they can still be expanded.
			appMediaDescTree.setRootVisible(false);
			appMediaDescTree.setModel(getAppMediaDescTreeModel());
			// The listener is on the selection model, so every selection change, including those
			// made in code by setSelectionRow and setSelectionPath, updates the right pane and
			// buttons.
			appMediaDescTree.getSelectionModel().addTreeSelectionListener(new AppMediaDescTreeSelectionListener());
			appMediaDescTree.setCellRenderer(getAppMediaDescTreeCellRenderer());
		}
		return appMediaDescTree;
	}
	
	private AppMediaDescTreeModel getAppMediaDescTreeModel() {
		if (appMediaDescTreeModel == null) {
			appMediaDescTreeModel = new AppMediaDescTreeModel();
		}
		return appMediaDescTreeModel;
	}

	private AppMediaDescTreeCellRenderer getAppMediaDescTreeCellRenderer() {
		if (appMediaDescTreeCellRenderer == null) {
			appMediaDescTreeCellRenderer = new AppMediaDescTreeCellRenderer();
		}
		return appMediaDescTreeCellRenderer;
	}

	/**
	 * This method initializes rightPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getRightPane() {
		if (rightPane == null) {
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
			controlPanel.add(getAddAppMediaDescButton(), null);
			controlPanel.add(getAddCodecButton(), null);
			controlPanel.add(getAddQosCharacButton(), null);
			controlPanel.add(getRemoveButton(), null);
		}
		return controlPanel;
	}

	/**
	 * This method initializes addAppMediaDescButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getAddAppMediaDescButton() {
		if (addAppMediaDescButton == null) {
			addAppMediaDescButton = new JButton();
			// A resource name with a leading slash is resolved by Class.getResource from the
			// classpath root.
			addAppMediaDescButton.setIcon(new ImageIcon(getClass().getResource("/org/valrolix/client/qcm/bqcm/gui/img/media_plus.png")));
			addAppMediaDescButton.setToolTipText("Add an Application Media Description");
			addAppMediaDescButton.setPreferredSize(new java.awt.Dimension(40,26));
			addAppMediaDescButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					ApplicationMediaDescription appMediaDesc = new ApplicationMediaDescription();
					appMediaDesc.setMediaType("Type of media");
					// The new media description gets placeholder text as its media type, which the
					// renderer shows as its label, and is appended as the last child of the hidden
					// root.
					TreePath path = appMediaDescTreeModel.appendAppMediaDescription(appMediaDesc);
					// Scrolling makes the new row visible but does not select it, so the right
					// pane keeps showing the previous selection.
					appMediaDescTree.scrollPathToVisible(path);
				}
			});
		}
		return addAppMediaDescButton;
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
			addCodecButton.setPreferredSize(new java.awt.Dimension(40,26));
			addCodecButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					Codec codec = new Codec();
					codec.setCodecName("Name of codec");
					// This button is enabled only while a media description is selected, so the
					// selection path is non-null here and its last component is the media
					// description node that receives the codec.
					TreePath path = appMediaDescTree.getSelectionPath();
					TreePath newPath = appMediaDescTreeModel.appendCodec(codec, (DefaultMutableTreeNode) path.getLastPathComponent());
					appMediaDescTree.scrollPathToVisible(newPath);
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
			// The button starts hidden, so enabling it in updatePanelForTreeSelection does not by
			// itself show it.
			addQosCharacButton.setVisible(false);
			addQosCharacButton.setIcon(new ImageIcon(getClass().getResource("/org/valrolix/client/qcm/bqcm/gui/img/qoscharac_plus.png")));
			addQosCharacButton.setToolTipText("Add a QoS Characteristics to the current Codec");
			addQosCharacButton.setPreferredSize(new java.awt.Dimension(40,26));
			addQosCharacButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					QosCharacteristics qosCharac = new QosCharacteristics();
					// As for codecs, this runs only while a codec is selected, and the new QoS
					// characteristics are appended under that codec node.
					TreePath path = appMediaDescTree.getSelectionPath();
					TreePath newPath = appMediaDescTreeModel.appendQosCharac(qosCharac, (DefaultMutableTreeNode) path.getLastPathComponent());
					appMediaDescTree.scrollPathToVisible(newPath);
				}
			});
		}
		return addQosCharacButton;
	}
	
	private class AppMediaDescTreeSelectionListener implements TreeSelectionListener {

		public void valueChanged(TreeSelectionEvent e) {
			updatePanelForTreeSelection();
		}
		
	}
	
	/**
	 * Picks the right-pane content and button states from the type of the selected node's user
	 * object: a media description allows adding a codec, a codec allows adding QoS
	 * characteristics, QoS characteristics allow neither, and all three allow removal and adding a
	 * media description.
	 */
	private void updatePanelForTreeSelection() {
		// The cast holds because the model builds only DefaultMutableTreeNode instances.
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) appMediaDescTree.getLastSelectedPathComponent();
		if (treeNode == null || treeNode.isRoot()) {
			// Nothing, or the hidden root, is selected: there is nothing to add to or remove.
			getAddCodecButton().setEnabled(false);
			getAddQosCharacButton().setEnabled(false);
			getRemoveButton().setEnabled(false);
			// Returning here leaves the right pane and the add-media-description button as they
			// were.
			return;
		}
		Object userObject = treeNode.getUserObject();
		if (userObject instanceof ApplicationMediaDescription) {
			// A new info panel is built on every selection change, given the selected object
			// itself and the current editable flag.
			rightPane.setViewportView(new AppMediaDescriptionInfoPanel((ApplicationMediaDescription) userObject, editable));
			getAddAppMediaDescButton().setEnabled(true);
			getAddCodecButton().setEnabled(true);
			getAddQosCharacButton().setEnabled(false);
			getRemoveButton().setEnabled(true);
		} else if (userObject instanceof Codec) {
			rightPane.setViewportView(new CodecInfoPanel((Codec) userObject, editable));
			getAddAppMediaDescButton().setEnabled(true);
			getAddCodecButton().setEnabled(false);
			getAddQosCharacButton().setEnabled(true);
			getRemoveButton().setEnabled(true);
		} else if (userObject instanceof QosCharacteristics) {
			rightPane.setViewportView(new QosCharacteristicsInfoPanel((QosCharacteristics) userObject, editable));
			getAddAppMediaDescButton().setEnabled(true);
			getAddCodecButton().setEnabled(false);
			getAddQosCharacButton().setEnabled(false);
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
			removeButton.setPreferredSize(new java.awt.Dimension(40,26));
			removeButton.setToolTipText("Remove the selected element");
			removeButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					TreePath path = appMediaDescTree.getSelectionPath();
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
					// Removes the node together with its children, so deleting a codec also drops
					// its QoS characteristics; the model notifies the tree of the removal.
					appMediaDescTreeModel.removeNodeFromParent(node);
					// Selecting the parent path refreshes the buttons; after deleting a media
					// description the parent is the hidden root, which disables add-codec, add-QoS
					// and remove.
					appMediaDescTree.setSelectionPath(path.getParentPath());
				}
			});
		}
		return removeButton;
	}

   /**
    * Opens the panel, empty and editable, in its own frame; closing the frame ends the program.
    */
   public static void main(String[] args) {
	   AppMediaDescListPanel panel = new AppMediaDescListPanel();
	   
		final JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setContentPane(panel);
		f.pack();
		f.setVisible(true);	
	}
}
