/*
 * Records a cloud user name as a CloudUserEntity. The insert is queued on ServerRepository's
 * shared database thread, and a null name is stored as "".
 */
package dssl.client.data;

import javax.inject.Inject;

import dssl.client.db.dao.CloudUsersDao;
import dssl.client.db.entity.CloudUserEntity;

/** The cloud accounts that signed in on this device. */
public class CloudUserRepository {
    private final CloudUsersDao cloudUsersDao;

    @Inject
    public CloudUserRepository(CloudUsersDao cloudUsersDao) {
        this.cloudUsersDao = cloudUsersDao;
    }

    public void saveUser(String user) {
        CloudUserEntity entity = new CloudUserEntity();
        // A null name is stored as "".
        entity.user = user == null ? "" : user;
        ServerRepository.write(() -> cloudUsersDao.insert(entity));
    }
}
