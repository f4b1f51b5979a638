/*
 * Names a model by three strings (hash, provider and model) that Gson fills from the matching JSON
 * keys.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ModelRef {
    @SerializedName("hash")
    public String hash;

    @SerializedName("provider")
    public String provider;

    @SerializedName("model")
    public String model;

    public String getHash() {
        return hash;
    }

    public String getProvider() {
        return provider;
    }

    public String getModel() {
        return model;
    }
    
    /**
     * Hashing and equality compare all three fields with null-safe checks, so refs with equal hash
     * and model but different providers differ, and two refs with all fields null are equal. The
     * fields are public, so changing one after the ref is put in a hash-based collection changes
     * its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(hash, model, provider);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ModelRef other = (ModelRef) obj;
        if (Objects.equals(hash, other.hash) && Objects.equals(model, other.model)
                && Objects.equals(provider, other.provider))
            return true;
        return false;
    }
}
