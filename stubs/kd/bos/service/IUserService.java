// Stand-in for the platform's IUserService (kd.bos.service): the user service a view hands out.
package kd.bos.service;

public interface IUserService {
}
