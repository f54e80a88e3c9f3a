package kd.bos.form;

/**
 * Base class of the host's form views (form, bill, list and mobile views): what every page on the
 * server offers is the IFormView contract.
 */
public abstract class AbstractFormView implements IFormView {
}
