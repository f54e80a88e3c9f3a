package kd.bos.form;

/**
 * A show parameter that opens a form of another tenant (cross-tenant, "ctsy"): the tenant and the
 * account (data centre) the form's config comes from.
 */
public interface ICtsyShowParameter {

	String getTenantCode();

	String getAccountId();
}
