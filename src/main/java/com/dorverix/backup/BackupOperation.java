/*
 * Chooses backup or restore of original messages, private box, or both.
 */
package com.dorverix.backup;

public enum BackupOperation
{
    BACKUP_ALL,
    BACKUP_ORIGINAL,
    BACKUP_PRIVATE_BOX,
    RESTORE_ALL,
    RESTORE_ORIGINAL,
    RESTORE_PRIVATE_BOX
}
