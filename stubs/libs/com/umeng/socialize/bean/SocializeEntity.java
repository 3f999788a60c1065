// Stand-in for the Umeng social SDK's SocializeEntity (no registry serves the Umeng SDK): opaque to the app.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
