/*
 * Builds the Swing editor panels without a display and checks that they show and edit the
 * characteristics they were given. Field edits are simulated by type, which sets the text and then
 * fires keyReleased to the field's listeners, since the tests expect the model to follow from that
 * event. Buttons are found by tooltip through the container tree.
 */
package org.valrolix.client.qcm.bqcm.gui;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valrolix.client.common.ApplicationMediaDescription;
import org.valrolix.client.qcm.OnDemandReservationTest;
import org.valrolix.common.Codec;
import org.valrolix.common.ConnectionCharacteristics;
import org.valrolix.common.MediaDescription;
import org.valrolix.common.QosCharacteristics;

/**
 * The Swing editors, headless.
 */
public class EditorsTest {

	@BeforeClass
	public static void headless() {
		// Must be set before AWT first reads it, hence before any panel is built.
		System.setProperty("java.awt.headless", "true");
	}

	/** Types the text as a user would: the field's text changes, then the key is released. */
	static void type(JTextField field, String text) {
		field.setText(text);
		for (KeyListener listener : field.getKeyListeners()) {
			listener.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
		}
	}

	@Test
	public void givenCharacteristicsAreShownInTheTree() {
		ConnectionCharacteristics connInfo = OnDemandReservationTest.telephony(4000, 5000, "PCMU");
		ConnectionCharacteristics shown = new ConnectionCharacPanel(connInfo).getConnectionCharacteristics();
		MediaDescription audio = (MediaDescription) shown.getMediaList().get(0);
		assertEquals("audio", audio.getMediaType());
		assertEquals("PCMU", ((Codec) audio.getCodecList().get(0)).getCodecName());

		ApplicationMediaDescription video = new ApplicationMediaDescription();
		video.setMediaType("video");
		List list = new ArrayList();
		list.add(video);
		// The panel gives back a list equal to the one it was built with.
		assertEquals(list, new AppMediaDescListPanel(list).getAppMediaDescriptionList());
	}

	@Test
	public void qosEditsReachTheCharacteristicsAndBadNumbersDoNot() {
		QosCharacteristics qos = new QosCharacteristics();
		qos.setPeakBitRate(64);
		QosCharacteristicsInfoPanel panel = new QosCharacteristicsInfoPanel(qos, true);
		type(panel.peakBitRateField, "128");
		type(panel.maxDelayField, "150");
		type(panel.maxLossField, "0.5");
		// The panel writes into the very QosCharacteristics it was given.
		assertEquals(128, qos.getPeakBitRate());
		assertEquals(150, qos.getMaxDelay());
		assertEquals(0.5f, qos.getMaxLoss(), 0f);

		// "3O" ends in a letter O, so parsing fails: the value stays 0 and the field turns red.
		type(panel.maxJitterField, "3O");
		assertEquals(0, qos.getMaxJitter());
		assertEquals(java.awt.Color.RED, panel.maxJitterField.getForeground());
	}

	/** The button of the panel with that tooltip. */
	static JButton button(Container c, String tip) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && tip.equals(((JButton) child).getToolTipText()))
				return (JButton) child;
			// On a hit the subtree is searched twice, once to test and once to return the button;
			// a miss costs one search.
			if (child instanceof Container && button((Container) child, tip) != null)
				return button((Container) child, tip);
		}
		return null;
	}

	@Test
	public void codecsAndRemovalWaitForASelectedElement() {
		AppMediaDescListPanel empty = new AppMediaDescListPanel();
		// With no media description there is nothing to add a codec to, so the click leaves the
		// list empty.
		button(empty, "Add a Codec to the current Media Description").doClick();
		assertTrue(empty.getAppMediaDescriptionList().isEmpty());

		List list = new ArrayList();
		list.add(new ApplicationMediaDescription());
		AppMediaDescListPanel panel = new AppMediaDescListPanel(list);
		JButton remove = button(panel, "Remove the selected element");
		// A panel built with one element starts with something selected, which enables removal.
		assertTrue(remove.isEnabled());
		remove.doClick();
		assertTrue(panel.getAppMediaDescriptionList().isEmpty());
		// the hidden root is selected now
		assertFalse(remove.isEnabled());
	}

	@Test
	public void placeholderLeavesTheAddressToBeGenerated() {
		ConnectionCharacteristics connCharac = new ConnectionCharacteristics();
		ConnectionCharacteristicsInfoPanel panel = new ConnectionCharacteristicsInfoPanel(connCharac, true, new ArrayList());
		// a key released in the field while the placeholder shows
		type(panel.sourceIPField, panel.sourceIPField.getText());
		assertNull(connCharac.getSourceIP());
		type(panel.sourceIPField, "10.0.0.7");
		assertEquals("10.0.0.7", connCharac.getSourceIP());
	}
}
