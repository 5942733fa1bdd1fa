/*
 * Holds a module's server id and name, as built from a sign-in answer's module list; the local
 * numeric id is set separately through setId.
 */
package cn.telvebex.gamecommunity.resource;

public class Module {

    private long mId;
    private final String mModuleId;
    private final String mName;

    public Module(String moduleId, String name) {
        mModuleId = moduleId;
        mName = name;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public String getName() {
        return mName;
    }
}
