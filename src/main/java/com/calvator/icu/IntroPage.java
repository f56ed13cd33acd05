/*
 * First wizard page: shows the given text in the centre and the version below it.
 */
package com.calvator.icu;

import com.calvator.nls.NLS;

import java.awt.BorderLayout;

import javax.swing.JLabel;

class IntroPage extends Page {
	public IntroPage(String text, String version) {
		super(NLS.getString("icu.intro.title"));

		add(new JLabel(text), BorderLayout.CENTER);
		add(new JLabel(version), BorderLayout.SOUTH);
	}
}
