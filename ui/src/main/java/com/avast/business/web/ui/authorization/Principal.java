package com.avast.business.web.ui.authorization;

import com.avast.business.platform.user.model.User;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

/**
 * The Shiro principal of a logged-in user: the user's id, which may be null for a user not yet stored.
 */
public class Principal implements Serializable {

    private final UUID userId;

    public Principal(User user) {
        this.userId = user.getId();
    }

    public UUID getUserId() {
        return userId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Principal && Objects.equals(userId, ((Principal) o).userId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(userId);
    }

    @Override
    public String toString() {
        return String.valueOf(userId);
    }
}
