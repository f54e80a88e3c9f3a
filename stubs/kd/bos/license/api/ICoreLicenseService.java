// Stand-in for the platform's ICoreLicenseService: product licence queries.
package kd.bos.license.api;

public interface ICoreLicenseService {
    int getModeType();
}
