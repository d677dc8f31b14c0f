package com.belbelio.eclipse.toolkit.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.IWorkbenchPreferencePage;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class PreferencePageTest {

	@Test
	void preferencePageIsContributed() throws Exception {
		NodeList pages = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new File("plugin.xml")).getElementsByTagName("page");
		assertEquals(1, pages.getLength());
		String className = ((Element) pages.item(0)).getAttribute("class");
		Class<?> page = Class.forName(className, false, getClass().getClassLoader());
		assertTrue(IWorkbenchPreferencePage.class.isAssignableFrom(page));
		assertEquals("Allow anonymous usage statistics to be collected", PreferencePage_LS.ALLOW_ANALYTICS);
	}
}
