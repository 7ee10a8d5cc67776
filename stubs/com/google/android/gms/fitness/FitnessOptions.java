// Stand-in for Google Fit (play-services-fitness): the data types an app asks to read, as a
// sign-in extension whose implied scopes are the Fit read scopes of those types.
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;

    private final List<Scope> impliedScopes;

    private FitnessOptions(List<Scope> impliedScopes) {
        this.impliedScopes = impliedScopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return FITNESS;
    }

    @Override
    public Bundle toBundle() {
        return new Bundle();
    }

    @Override
    public List<Scope> getImpliedScopes() {
        return new ArrayList<>(impliedScopes);
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        private Builder() {
        }

        /** Only read access exists here, so access is always ACCESS_READ. */
        public Builder addDataType(DataType dataType, int access) {
            scopes.add(dataType.getReadScope());
            return this;
        }

        public FitnessOptions build() {
            List<Scope> impliedScopes = new ArrayList<>();
            for (String scope : scopes) {
                impliedScopes.add(new Scope(scope));
            }
            return new FitnessOptions(impliedScopes);
        }
    }
}
