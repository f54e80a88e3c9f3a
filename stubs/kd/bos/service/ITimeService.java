// Stand-in for the platform's ITimeService: the time service a view hands out (implemented by TimeService).
package kd.bos.service;

public interface ITimeService {
}
