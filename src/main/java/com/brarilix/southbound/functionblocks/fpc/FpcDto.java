/*
 * Holds the new password for a change request, with that field left out of Lombok's generated
 * toString.
 */
package com.brarilix.southbound.functionblocks.fpc;

import com.brarilix.southbound.functionblocks.BaseDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class FpcDto implements BaseDto {
    @ToString.Exclude
    private String newPassword;
}
