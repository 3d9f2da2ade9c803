/*
 * Editor for the Admin store with no setters of its own; every write goes through BaseEditor's
 * delegate.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public final class AdminEditor extends BaseEditor implements ImpressionBuilder
{
    @SuppressWarnings({"WeakerAccess, UnusedDeclaration"})
    AdminEditor(@NonNull DataBuilder delegate)
    {
        super(delegate);
    }
}
