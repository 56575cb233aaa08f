package com.mellelia.ue.entity;

import com.mellelia.ue.fragment.BaseFragment;

/**
 * A fragment with the title that serves as its tag, its AllFragments key and its back-stack name.
 */
public class FragmentEntity {

	private String title;
	private BaseFragment fragment;

	public FragmentEntity(String title, BaseFragment fragment) {
		this.title = title;
		this.fragment = fragment;
	}

	public String getTitle() {
		return title;
	}

	public BaseFragment getFragment() {
		return fragment;
	}
}
