/*
 * Upload status codes, each bound to an integer from 0 to 22 in declaration order. fromValue scans
 * values() for an equal Integer and throws IllegalArgumentException with no message when nothing
 * matches. For example, fromValue(9) gives ERR_SAME_IMG, while fromValue(23) or null throws.
 */
package com.brarilix.southbound.functionblocks;

import lombok.Getter;

@Getter
public enum UploadStatus {

    NONE(0),
    SUCCESS(1),
    IN_PROGRESS(2),
    ERR_INVALID_IP(3),
    ERR_TFTP_FAILED(4),
    ERR_BUSY(5),
    ERR_MEM_INSUFFICIENT(6),
    ERR_INVALID_IMG(7),
    ERR_WRITE_FLASH(8),
    ERR_SAME_IMG(9),
    ERR_UNKNOWN_IMG(10),
    ERR_FLASH_IMG_NOT_FOUND(11),
    ERR_FLASH_ENTRY_NOT_FOUND(12),
    ERR_CRC(13),
    ERR_IMG_SIZE(14),
    ERR_FLASH_SIZE(15),
    ERR_INCOMPATIBLE_TARGET(16),
    ERR_DOWNLOAD_URL(17),
    ERR_INVALID_URL(18),
    ERR_INAVLID_PATH(19),
    ERR_INVALID_FILENAME(20),
    ERR_INVALID_PROTOCOL(21),
    ERR_NO_CREDS(22);

    private final Integer value;

    public static UploadStatus fromValue(Integer value) {

        for (UploadStatus e : UploadStatus.values()) {
            if (e.getValue().equals(value))
                return e;
        }
        throw new IllegalArgumentException();
    }

    UploadStatus(int value) {
        this.value = value;
    }
}
