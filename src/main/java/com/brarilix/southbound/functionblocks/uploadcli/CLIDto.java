/*
 * Wraps one Spring WebFlux multipart file part as the request body of the CLI-script upload job,
 * with Lombok accessors.
 */
package com.brarilix.southbound.functionblocks.uploadcli;

import com.brarilix.southbound.functionblocks.BaseDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.http.codec.multipart.FilePart;

/**
 * The CLI script to upload.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CLIDto implements BaseDto {
    private FilePart file;
}
