/*
 * Adds no members; all behaviour comes from the inherited FirebaseInstanceIdService.
 */
package nic.sandeep.cmwindowstatustracking;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

}
