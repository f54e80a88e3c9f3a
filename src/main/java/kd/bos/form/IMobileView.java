package kd.bos.form;

/**
 * Marks a form view shown on a mobile client, so controls can render for mobile (cards, direct
 * client-side values, mobile lookup lists).
 */
public interface IMobileView {
}
