/*
 * Plain bean for one node of the menu tree: setters fill in its display settings, and addChildren
 * appends submenus and separators in call order to a list that getChildren hands out. Nothing here
 * checks values, and several settings are only ever written, with no getter in this class. display
 * and enabled start true; selected and noBorderColor start false; width starts at 0.
 */
package net.privatra.web.model.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of the menu tree, with its submenus and separators as children, in order. The
 * attributes are those of the menu XML that XMLMenuManagerSupport reads.
 */
public class Menu {

	/**
	 * Starts true, so a node stays shown unless setDisplay(false) is called.
	 */
	private boolean display = true;

	private String arrow;

	private String style;

	private String id;

	private String url;

	private String icon;

	private String title;

	private String text;

	private String backgroundColor;

	private String backgroundImage;

	private String overColor;

	private String textOverColor;

	private String target;

	private String key;

	private String type;

	private String radioGroup;

	/**
	 * Stays 0 until setWidth is called; no range is checked.
	 */
	private int width;

	private boolean selected;

	/**
	 * Starts true, like display, so a node is enabled unless told otherwise.
	 */
	private boolean enabled = true;

	private String borderColor;

	private String link;

	private boolean noBorderColor;

	private String other1;

	private String other2;

	private String other3;

	private String other4;

	private String other5;

	/**
	 * Created with the object and never replaced, so every getChildren call returns this same
	 * list, ordered by addChildren calls.
	 */
	private final List children = new ArrayList();

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public void setArrow(String arrow) {
		this.arrow = arrow;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public void setOverColor(String overColor) {
		this.overColor = overColor;
	}

	public void setTextOverColor(String textOverColor) {
		this.textOverColor = textOverColor;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRadioGroup(String radioGroup) {
		this.radioGroup = radioGroup;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setNoBorderColor(boolean noBorderColor) {
		this.noBorderColor = noBorderColor;
	}

	public void setOther1(String other1) {
		this.other1 = other1;
	}

	public void setOther2(String other2) {
		this.other2 = other2;
	}

	public void setOther3(String other3) {
		this.other3 = other3;
	}

	public void setOther4(String other4) {
		this.other4 = other4;
	}

	public void setOther5(String other5) {
		this.other5 = other5;
	}

	/**
	 * A Menu or a Separator.
	 */
	public void addChildren(Object child) {
		// Accepts any object with no type check, and adding the same child twice lists it twice.
		children.add(child);
	}

	public List getChildren() {
		// Returns the live list rather than a copy, so adding to it or clearing it changes this
		// node's children directly.
		return children;
	}
}
